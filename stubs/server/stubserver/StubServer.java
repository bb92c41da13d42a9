// Stand-in for the app's server (portal.example / app-server.example): the csm/service HTTP API and the FTP upload folder, answering from the files in stubs/server/data.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

public class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final String PASSIVE_PORTS = "30000-30009";

    private static StubServer running;

    private final File data;
    private final File root;
    private HttpServer http;
    private FtpServer ftp;

    private StubServer(File data, File root) {
        this.data = data;
        this.root = root;
    }

    /** Starts on 127.0.0.1:80 and :21 with the upload root from -Dstub.root (default target/stub-server). */
    public static synchronized StubServer start() throws IOException {
        return start(new File(System.getProperty("stub.root", "target/stub-server")));
    }

    /** Starts with the given upload root; returns the running server if one is already up. */
    public static synchronized StubServer start(File root) throws IOException {
        if (running != null)
            return running;
        StubServer server = new StubServer(new File(System.getProperty("stub.data", "stubs/server/data")), root);
        try {
            server.startFtp();
            server.http = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
            server.http.createContext("/", new ServiceHandler(server.data, server.uploadFolder()));
            server.http.start();
        } catch (IOException | FtpException | RuntimeException e) {
            server.halt();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        running = server;
        return server;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.halt();
            running = null;
        }
    }

    /** The folder the FTP path /csm/file_zip maps to. */
    public File uploadFolder() {
        return new File(root, "ftp/csm/file_zip");
    }

    private void startFtp() throws IOException, FtpException {
        File home = new File(root, "ftp");
        if (!uploadFolder().isDirectory() && !uploadFolder().mkdirs())
            throw new IOException("cannot create " + uploadFolder());

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        listener.setPort(21);
        DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
        dataConnection.setPassiveAddress(HOST);
        dataConnection.setPassiveExternalAddress(HOST);
        dataConnection.setPassivePorts(PASSIVE_PORTS);
        listener.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());

        PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory();
        userFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager users = userFactory.createUserManager();
        List<Authority> write = Collections.singletonList(new WritePermission());
        for (String[] row : ServiceHandler.readCsv(new File(data, "ftp_users.csv"))) {
            BaseUser user = new BaseUser();
            user.setName(row[0]);
            user.setPassword(row[1]);
            user.setHomeDirectory(home.getAbsolutePath());
            user.setAuthorities(write);
            users.save(user);
        }

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        ftp = factory.createServer();
        ftp.start();
    }

    private void halt() {
        if (http != null)
            http.stop(0);
        if (ftp != null)
            ftp.stop();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("stub server up: http://" + HOST + ":80, ftp://" + HOST + ":21, uploads in " + server.uploadFolder());
        Thread.currentThread().join();
    }
}
