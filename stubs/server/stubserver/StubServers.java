/*
 * Starts the app's server stand-ins together on 127.0.0.1 (XMPP, the UUM/notification SOAP
 * services, the web backend and the file server) for the tests and the start command, and points
 * the app's settings at them the way the login screen's settings page writes them.
 */
package stubserver;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import stubserver.ftp.FtpStubServer;
import stubserver.http.HttpStubServer;
import stubserver.http.LeaveRoutes;
import stubserver.soap.SoapStubServer;
import stubserver.soap.UumUser;
import stubserver.xmpp.XmppStubServer;
import stubserver.xmpp.app.AppServer;

public final class StubServers {

    /** The app's settings file (XMPPConfiguration). */
    public static final String APP_SETTINGS = "com.bw.acrophone.xmppconfig";

    public final XmppStubServer xmpp = new XmppStubServer();
    /** The app's own protocol on the XMPP server: contacts, groups, records, versions, pushes. */
    public final AppServer app = new AppServer(xmpp);
    public final SoapStubServer soap = new SoapStubServer();
    public final HttpStubServer http = new HttpStubServer();
    public final FtpStubServer ftp;

    private StubServers() throws Exception {
        ftp = new FtpStubServer();
    }

    public static StubServers start() throws Exception {
        final StubServers servers = new StubServers();
        servers.xmpp.start();
        servers.soap.start();
        servers.http.start();
        servers.ftp.start();
        servers.app.setFtp(servers.ftp, "files", "files");
        servers.soap.setXmppServer(SoapStubServer.HOST, SoapStubServer.HOST, servers.xmpp.getPort());
        servers.soap.addService("/" + HttpStubServer.PERM_SERVICE_PATH, servers.http.permService());
        // one user directory: what the UUM service changes, the user's vCard on the XMPP server shows
        servers.soap.setDirectoryListener(new SoapStubServer.DirectoryListener() {
            @Override
            public void enterpriseContactUpdated(String ucId, Map<String, String> fields) {
                servers.app.updateCard(ucId, fields);
            }
        });
        return servers;
    }

    public void stop() {
        ftp.stop();
        http.stop();
        soap.stop();
        xmpp.stop();
    }

    /**
     * An account as the UUM service hands it out: the UUM login name and password, and the XMPP
     * account of the same name and password behind it.
     */
    public UumUser addAccount(String name, String password, String... rights) {
        xmpp.addUser(name, password);
        return soap.addUser(name, password).setXmppAccount(name, password).setRights(rights);
    }

    /**
     * Writes the server settings as the settings page reached from the login screen does: the UUM
     * service address (login through the UUM service, the default), the XMPP server for a direct
     * login, the web backend's base address and its leave request page.
     */
    public void pointApp(Context context) {
        SharedPreferences.Editor settings = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit();
        settings.putString("privilege_main_serviceip", SoapStubServer.HOST);
        settings.putString("privilege_alter_serviceip", SoapStubServer.HOST);
        settings.putString("privilege_service_port", String.valueOf(soap.getPort()));
        settings.putString("login_xmpp_host", SoapStubServer.HOST);
        settings.putInt("login_xmpp_port", xmpp.getPort());
        settings.putString("http_base_url", http.getBaseUrl());
        settings.putString("leave_url", http.getBaseUrl() + LeaveRoutes.PAGE);
        settings.commit();
    }
}
