/*
 * Downloads files from an FTP server on the IntentService worker thread and reports the results by
 * broadcast. onHandleIntent reads the request from the intent extras and logs the shared ftpClient
 * in through connect. It then routes by the fileType extra. Avatars, voice clips and images go
 * through downFile, which fetches a Base64 text file and decodes it to its final place. Offline
 * and group files go through downofflineFileProcess, which streams the bytes into a temp file and
 * broadcasts progress. Each download method disconnects in its finally block, so the next intent
 * connects the same client again. resolveInside keeps local names inside their base directory.
 */
package com.bw.asmack.im.comm.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Utils.BitmapUtil;
import com.bw.acrophone.Utils.Constants;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.FormatTools;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.message.util.MessageConstant;
import com.fenvero.acrophone.message.util.MessageUtil;
import com.fenvero.acrophone.util.FecUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.jivesoftware.smack.XMPPException;

public class DownLoadService extends IntentService {

    private static final String TAG = "DownLoadService";

    private Handler handler;

    /**
     * Reset to zero by each constructor and only printed when an intent is handled; nothing in
     * this class increments it.
     */
    public static int count = 0;

    /**
     * Shared by every method here: connect logs it in, and the download methods log out and
     * disconnect it.
     */
    public FTPClient ftpClient = new FTPClient();

    private ReentrantLock lock = new ReentrantLock();

    /**
     * Set from the intent at the start of each onHandleIntent call. downFile and
     * downofflineFileProcess read it later to choose which broadcasts to send.
     */
    private String fileType;

    /**
     * IntentService needs a no-argument constructor so the system can create the service; the name
     * is given to its worker thread.
     */
    public DownLoadService() {
        super("DownLoadService");
        count = 0;
    }

    public DownLoadService(String name) {
        super(name);
        count = 0;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println(count + "开始执行" + this.toString());
        // Every value comes from the extras, so a non-null bundle is assumed. ip, port, user and
        // password are used only when fileType is "file".
        Bundle bundle = intent.getExtras();
        String fileName = bundle.getString("fileName");
        String filePath = bundle.getString("filePath");
        fileType = bundle.getString("fileType");
        String ip = bundle.getString("ip");
        String port = bundle.getString("port");
        String user = bundle.getString("user");
        String password = bundle.getString("password");
        String groupName = bundle.getString("groupName");
        String saveName = bundle.getString("saveName");
        Log.e("--------开始下载图片--->", ip + "---");
        try {
            // Only plain offline files take their server details from the intent; every other type
            // uses the fixed FTP account from Constants.
            if (fileType != null && fileType.equals("file")) {
                connect(ip, Integer.parseInt(port), user, password);

            } else {
                XMPPConfiguration xmppConfiguration = new XMPPConfiguration(IMSDroid.getInstance()
                        .getApplicationContext());
                String hostIp = xmppConfiguration.getString("xmpp_host", "203.0.113.81");
                // When the current XMPP host equals the configured xmpp_host, the inner FTP
                // address is used, otherwise the outer one. Both use the same port and account.
                if (ConnectionUtils.host.equals(hostIp)) {
                    connect(Constants.FtpInfoIp, Integer.parseInt(Constants.FtpInfoPort), Constants.FtpInfoUsername,
                            Constants.FtpInfoPassword);
                } else {
                    connect(Constants.FtpInfoOuterIp, Integer.parseInt(Constants.FtpInfoPort),
                            Constants.FtpInfoUsername, Constants.FtpInfoPassword);
                }
            }

            // Every branch that passes Util.PATH as a download folder needs it to exist, so it is
            // created first.
            File f = new File(Util.PATH);
            if (!f.exists()) {
                f.mkdirs();
            }

            // For the downFile branches the remote path is split at its last slash. For example,
            // "img/2/a.dat" gives the directory "img/2" and the file name "a.dat". The fileName
            // extra names the decoded file.
            if (fileType != null && fileType.equals("avatar")) {
                // ftp形式
                downFile(ftpClient, filePath.substring(0, filePath.lastIndexOf("/")), filePath.substring(filePath
                        .lastIndexOf("/") + 1), Util.PATH, Util.AVATARPATH + "/" + ConnectionUtils.loginName, fileName);
            } else if (fileType != null && fileType.equals("vcard_avatar")) {
                // ftp形式
                downFile(ftpClient, filePath.substring(0, filePath.lastIndexOf("/")), filePath.substring(filePath
                        .lastIndexOf("/") + 1), Util.PATH, Util.AVATARPATH + "/" + ConnectionUtils.loginName + "/vcard",
                        fileName);
            } else if (fileType != null && fileType.equals("file")) {
                // Offline files pass filePath twice: once as the remote path, whose last segment
                // is stripped later, and once as the path reported through Util.getUPDateFile.
                downofflineFileProcess(ftpClient, filePath, fileName, Util.PATH, filePath, saveName, false);
            } else if (fileType != null && fileType.equals("groupFile")) {
                // The returned File is not used. The call only throws IOException if groupName
                // would lead outside Util.GROUPFILEPATH, and that ends this intent in the
                // ftp_error broadcast below.
                resolveInside(Util.GROUPFILEPATH, groupName);
                // Group files are saved under GROUPFILEPATH/groupName/loginName, and filePath here
                // is already the remote directory.
                downofflineFileProcess(ftpClient, filePath, fileName, Util.GROUPFILEPATH + "/" + groupName + "/"
                        + ConnectionUtils.loginName, filePath, saveName, true);
            } else {
                // Any fileName containing "amr" is treated as a voice clip and saved under the
                // user's recv audio folder; anything else is treated as an image.
                if (fileName.contains("amr")) {
                    String root = MessageConstant.AUDIO_DIR + "/" + ConnectionUtils.loginName + "/recv";
                    downFile(ftpClient, filePath.substring(0, filePath.lastIndexOf("/")), filePath.substring(filePath
                            .lastIndexOf("/") + 1), Util.PATH, root, fileName);
                } else {
                    // Images are fetched only when MessageUtil.isDownloadImage allows it. A
                    // compressed copy is then written to the cache path derived from the saved
                    // file.
                    if (MessageUtil.isDownloadImage(getApplicationContext())) {
                        downFile(ftpClient, filePath.substring(0, filePath.lastIndexOf("/")), filePath
                                        .substring(filePath.lastIndexOf("/") + 1), Util.PATH, Util.PICPATH,
                                fileName);

                        BitmapUtil
                                .compressImg(Util.PICPATH + "/" + fileName, MessageUtil.getCachePath(Util.PICPATH + "/" + fileName));
                    }
                }
            }
        } catch (IOException e1) {
            // Any IOException from connecting, checking names or transferring lands here. The
            // broadcast carries Util.filePath, not this request's filePath extra.
            e1.printStackTrace();
            Intent intent2 = new Intent();
            intent2.setAction("ftp_error");
            intent2.putExtra("filePath", Util.filePath);
            IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent2);
        }

    }

    /**
     * Sets GBK as the control encoding before connecting, so file names are sent in that charset.
     * Returns true only when the greeting reply is positive and login succeeds. Otherwise it
     * disconnects, posts a toast to the main looper so it is shown on the UI thread, and returns
     * false.
     */
    public boolean connect(String hostname, int port, String username, String password) throws IOException {
        boolean result = true;
        ftpClient.setControlEncoding("GBK");
        ftpClient.connect(hostname, port);
        if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            if (ftpClient.login(username, password)) {
                return result;
            }
        }
        disconnect();
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(DownLoadService.this, "连接FTP服务器失败", Toast.LENGTH_SHORT).show();
            }
        });
        result = false;
        return result;
    }

    /**
     * 断开服务器
     *
     * @throws IOException
     */
    public void disconnect() throws IOException {
        // The isConnected check makes this do nothing after a failed or already closed connection.
        if (ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
    }

    /**
     * Builds baseDir/name and accepts it only if its canonical path lies inside the canonical
     * baseDir. For example, base "/data/app" with name "../x" resolves to "/data/x" and throws.
     * The separator is added to the prefix so a sibling such as "/data/app2/x" is not taken as
     * inside "/data/app".
     */
    private static File resolveInside(String baseDir, String name) throws IOException {
        File target = new File(baseDir + "/" + name);
        String basePath = new File(baseDir).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Downloads remoteFileName from remotePath into saveName under localFileName. It then shows a
     * toast naming the folder and calls Util.getUPDateFile with 8 and ftppath. If the transfer
     * throws, the finally block still closes the stream and connection, but neither the toast nor
     * the update call runs.
     */
    public void downofflineFile(FTPClient ft, String remotePath, String remoteFileName, String localFileName,
                                String ftppath, String saveName) throws IOException {
        OutputStream os = null;

        try {
            // 获取ftp登录应答代码
            int reply = ft.getReplyCode();
            // 验证是否登陆成功
            if (!FTPReply.isPositiveCompletion(reply)) {
                // 断开连接
                disconnect();
            }
            // 更改当前工作空间
            ft.changeWorkingDirectory(remotePath);
            // 创建下载文件
            File localFile = resolveInside(localFileName, saveName);
            // 创建输出流
            os = new FileOutputStream(localFile);
            // 下载文件
            ft.retrieveFile(remoteFileName, os);
            // 关闭流
            os.close();
            // 退出登录并断开连接
            ft.logout();
        } finally {
            // Covers the case where retrieveFile threw before the close in the try block.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (ft.isConnected()) {
                try {
                    ft.disconnect();
                } catch (IOException io) {
                }
            }
        }
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                // A duration of 1 equals Toast.LENGTH_LONG.
                Toast.makeText(IMSDroid.getInstance().getApplicationContext(), "文件保存在" + localFileName, 1).show();
            }
        });

        try {
            Util.getUPDateFile(8, ftppath, null, null, null);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param remotePath   ftp远程路径
     * @param fileName     ftp文件名
     * @param localPath    本地下载路径
     * @param savePath     文件的转换后生成文件保存路径
     * @param savefileName 文件的转换后生成文件名称
     * @throws IOException
     */
    public void downFile(FTPClient ftp, String remotePath, String fileName, String localPath, String savePath,
                         String savefileName) throws IOException {
        //下载语音或表情，加上是否存储标识
        boolean result = true;
        // The save name is checked before any network work, so a name that escapes savePath fails
        // at once with IOException. The remote file is saved as fileName under localPath and later
        // read back from Util.PATH, which every caller passes as localPath.
        resolveInside(savePath, savefileName);

        Log.v("acro", "downFile in: remotePath = " + remotePath + ",fileName = " + fileName);
        OutputStream is = null;

        try {
            // 获取ftp登录应答代码
            int reply = ftp.getReplyCode();
            // 验证是否登陆成功
            if (!FTPReply.isPositiveCompletion(reply)) {
                // 断开连接
                disconnect();
            }
            // 更改当前工作空间
            ftp.changeWorkingDirectory(remotePath);

            // Passive mode is set before retrieveFile so the data connection is opened from this
            // side.
            ftp.enterLocalPassiveMode();

            // 创建下载文件
            File localFile = resolveInside(localPath, fileName);
            // 创建输出流
            is = new FileOutputStream(localFile);
            // 下载文件
            ftp.retrieveFile(fileName, is);
            // 关闭流
            is.close();
            // 退出登录并断开连接
            ftp.logout();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                }
            }

        }
        // The downloaded file holds Base64 text. A failure to read it, create the target or decode
        // it sets result to false. When FecUtil.isNullString flags the text, decoding is skipped.
        String base64Code = null;
        File file = new File(Util.PATH + "/" + fileName);

        try {
            base64Code = Util.readFile(file);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        if (FecUtil.isNullString(base64Code)) {
            result = false;
        } else {
            // The decoded output goes to savePath/savefileName, for example PICPATH/abc.jpg, and
            // savePath is created first.
            String file_path = savePath;
            String file_name = savePath + "/" + savefileName;

            Log.v("acro", "downFile in: savefile_name = " + file_name);

            File files = new File(file_name);
            File filesPath = new File(file_path);

            try {
                filesPath.mkdirs();
                files.createNewFile();
            } catch (IOException e) {
                result = false;
                System.out.println("在保存图片时出错：" + e.toString());
            }
            try {
                FormatTools.decodeBase64File(base64Code, file_name);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }

        // Only requests without a fileType extra report img_voice_downloaded with the saved name
        // and the result flag; avatar downloads send nothing.
        if (fileType == null) {
            Intent intent = new Intent();
            intent.setAction("img_voice_downloaded");
            intent.putExtra("filename", savefileName);
            intent.putExtra("status", result);
            IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Streams one named file from a remote directory into saveName under localFileName, going
     * through saveName.temp. The final name appears only after the read loop ends. It broadcasts
     * ftp_download_action_process with a percentage. Non-group callers pass a full remote file
     * path; group callers pass a directory.
     */
    public void downofflineFileProcess(FTPClient ft, String remotePath, String remoteFileName, String localFileName,
                                       String ftppath, String saveName, boolean isGroupFile) throws IOException {
        OutputStream is = null;
        InputStream io = null;
        try {
            // 获取ftp登录应答代码
            int reply = ft.getReplyCode();

            // 验证是否登陆成功
            if (!FTPReply.isPositiveCompletion(reply)) {
                // 断开连接
                disconnect();
            }
            // For offline files the last segment is dropped. For example, "files/u1/doc.pdf"
            // becomes "files/u1".
            if (!isGroupFile) {
                int start = remotePath.lastIndexOf("/");
                remotePath = remotePath.substring(0, start);
            }
            // 更改当前工作空间
            ft.changeWorkingDirectory(remotePath);

            ft.enterLocalPassiveMode();

            // Binary type keeps the bytes unchanged, whereas ASCII mode may convert line endings.
            ft.setFileType(FTPClient.BINARY_FILE_TYPE);
            ft.setFileTransferMode(FTPClient.BINARY_FILE_TYPE);

            // The listing is searched for an exact name match, and that entry's size drives the
            // progress figures.
            FTPFile[] fs = ft.listFiles();
            boolean isExist = false;
            for (FTPFile ff : fs) {
                if (ff.getName().equals(remoteFileName)) {
                    isExist = true;
                    long lRemoteSize = ff.getSize();
                    System.out.println("ftp服务器的文件名:" + ff.getName());
                    // Both the final name and the temp name are checked before anything is
                    // written.
                    File locFile = resolveInside(localFileName, saveName);
                    if (!new File(localFileName).exists()) {
                        new File(localFileName).mkdirs();
                    }
                    File file = resolveInside(localFileName, saveName + ".temp");
                    is = new FileOutputStream(file);
                    // Uses the ftpClient field, which is the object both callers pass as ft.
                    // retrieveFileStream returns null when the server refuses the transfer, hence
                    // the explicit IOException.
                    io = ftpClient.retrieveFileStream(ff.getName());
                    if (io == null) {
                        throw new IOException("Cannot open data connection for " + ff.getName());
                    }
                    byte[] bytes = new byte[1024];
                    int c;
                    // Progress is localSize / (size / 100). For 250,000 bytes the step is 2,500,
                    // so 5,000 bytes read give 2. Files under 100 bytes have step 0 and jump
                    // straight to 100. Rounding can push the ratio past 100, for example 250 bytes
                    // give step 2 and a final 125, so the value is capped.
                    long step = lRemoteSize / 100; // 步进值
                    long process = 0; // 进度
                    long localSize = 0;
                    while ((c = io.read(bytes)) != -1) {
                        is.write(bytes, 0, c);
                        localSize += c;
                        long nowProcess;
                        if (step != 0) {
                            nowProcess = localSize / step;
                        } else {
                            nowProcess = 100;
                        }
                        // Only an increase is broadcast, so each percentage is sent at most once.
                        if (nowProcess > process) {
                            process = nowProcess;
                            if (process > 100) {
                                process = 100;
                            }
                            Intent intent = new Intent("ftp_download_action_process");
                            intent.putExtra("process", process);
                            if (fileType != null && fileType.equals("groupFile"))
                                intent.putExtra("filename", remoteFileName);
                            else
                                intent.putExtra("filename", saveName);

                            IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);
                        }
                    }
                    // An existing file is deleted first so renameTo can take its name; if the
                    // deletion fails, the temp file stays.
                    locFile = new File(localFileName + "/" + saveName);
                    if (!locFile.exists() || locFile.delete()) {
                        file.renameTo(locFile);
                    }
                    Intent intent = new Intent("ftp_download_action_process");
                    // 101 is sent after the rename as a separate completion signal, above any real
                    // percentage.
                    process = 101;
                    intent.putExtra("process", process);
                    if (fileType != null && fileType.equals("groupFile"))
                        intent.putExtra("filename", remoteFileName);
                    else
                        intent.putExtra("filename", saveName);

                    IMSDroid.getInstance().getApplicationContext().sendBroadcast(intent);

                    is.flush();
                    io.close();
                    is.close();

                    // completePendingCommand reads the server reply that ends the
                    // retrieveFileStream transfer, once the stream is closed. Its result is not
                    // acted on.
                    if (ftpClient.completePendingCommand()) {

                    }

                }
            }
            // A missing group file sends ftp_delete_group_file; a missing offline file ends
            // without a broadcast.
            if (!isExist) {
                if (fileType != null && "groupFile".equals(fileType)) {
                    Intent intent = new Intent("ftp_delete_group_file");
                    sendBroadcast(intent);
                }
            }

            // 退出登录并断开连接
            ft.logout();
        } finally {
            if (ft.isConnected()) {
                try {
                    ft.disconnect();
                } catch (IOException e) {
                }
            }
            if (io != null) {
                try {
                    io.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // Only non-group files report through Util.getUPDateFile, and only when nothing above
        // threw.
        if (!isGroupFile) {
            try {
                Util.getUPDateFile(8, ftppath, null, null, null);
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
    }

}
