/*
 * Stand-in for the app's file server (FTP: offline files, room files, avatars, pictures, version
 * downloads), used by the tests and the start command on 127.0.0.1. Apache FtpServer on a free
 * port of 127.0.0.1, passive mode on 127.0.0.1, one root folder (a temporary one unless given)
 * that every user sees as its home, with write access; users and passwords in memory.
 */
package stubserver.ftp;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FtpStubServer {

	public static final String HOST = "127.0.0.1";

	private final File mRoot;
	private final UserManager mUserManager;
	private FtpServer mServer;
	private Listener mListener;
	private int mPort = -1;

	/** A server over a new temporary root folder. */
	public FtpStubServer() throws IOException {
		this(Files.createTempDirectory("ftp-stub-root").toFile());
	}

	public FtpStubServer(File root) {
		mRoot = root.getAbsoluteFile();
		mRoot.mkdirs();
		final PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		mUserManager = users.createUserManager();
	}

	/** Adds (or replaces) a user with write access to the root folder; also while running. */
	public void addUser(String name, String password) throws FtpException {
		final BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword(password);
		user.setHomeDirectory(mRoot.getPath());
		user.setEnabled(true);
		final List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new WritePermission());
		authorities.add(new ConcurrentLoginPermission(0, 0));
		authorities.add(new TransferRatePermission(0, 0));
		user.setAuthorities(authorities);
		mUserManager.save(user);
	}

	/** Starts listening on 127.0.0.1 at a free port (getPort() tells which). */
	public synchronized void start() throws FtpException {
		if (mServer != null) {
			return;
		}
		final DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress(HOST);
		data.setPassiveExternalAddress(HOST);
		final ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST);
		listener.setPort(0);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		mListener = listener.createListener();

		final FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", mListener);
		factory.setUserManager(mUserManager);
		mServer = factory.createServer();
		mServer.start();
		mPort = mListener.getPort();
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
	}

	public synchronized int getPort() {
		return mPort;
	}

	public String getHost() {
		return HOST;
	}

	/** The folder every user sees as "/". */
	public File getRoot() {
		return mRoot;
	}
}
