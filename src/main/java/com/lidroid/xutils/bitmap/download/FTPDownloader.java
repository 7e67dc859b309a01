/*
 * Wraps a Commons Net FTPClient that logs in to a server and opens a binary read stream for one
 * remote file. connect must succeed before getStream is called; getStream checks the last reply,
 * changes directory, sets up passive binary stream transfer and starts the retrieval.
 */
package com.lidroid.xutils.bitmap.download;

import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPDownloader {
    public FTPClient ftpClient = new FTPClient();

    public long remoteSize = 0;

    /**
     * GBK is set as the control encoding before connecting, so paths and file names are sent in
     * that charset. A non-positive greeting reply or a failed login disconnects and returns false,
     * while an IOException from connect itself propagates.
     */
    public boolean connect(String hostname, int port, String username, String password) throws IOException {
        ftpClient.setControlEncoding("GBK");
        ftpClient.connect(hostname, port);
        int reply = ftpClient.getReplyCode();
        if (FTPReply.isPositiveCompletion(reply)) {
            if (ftpClient.login(username, password)) {
                return true;
            }
        }
        disconnect();

        return false;
    }

    /**
     * logout sits in the try so that disconnect in the finally still closes the socket if logout
     * throws.
     */
    public void disconnect() throws IOException {
        if (ftpClient.isConnected()) {
            try {
                ftpClient.logout();
            } finally {
                ftpClient.disconnect();
            }
        }
    }

    /**
     * Returns null on a non-positive last reply. In Commons Net, the caller must close a returned
     * stream and then call completePendingCommand on ftp before sending further commands.
     */
    public InputStream getStream(FTPClient ftp, String remotePath, String fileName) throws IOException {
        int reply = ftp.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            disconnect();
            return null;
        }

        // 将工作目录设置为服务器的ftp目录。An empty path is the login directory, which some servers
        // refuse to change to by that name; the file is then read from where the login left off.
        if (!ftp.changeWorkingDirectory(remotePath) && remotePath.length() > 0) {
            LogUtils.e("cannot change to remote directory:" + remotePath);
            return null;
        }
        // Passive mode, binary type and stream mode are set before retrieval, so the data
        // connection is opened by the client and the bytes arrive unchanged.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
        LogUtils.e("want to get:" + remotePath + "----" + fileName);
        return ftp.retrieveFileStream(fileName);
    }
}
