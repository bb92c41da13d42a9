// Stands in for ftp4j's it.sauronsoftware.ftp4j.FTPClient; hands the FTP work on to commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public void connect(String host) throws IOException {
        ftp.connect(host, 21);
        check();
        ftp.enterLocalPassiveMode();
    }

    public void login(String user, String password) throws IOException {
        ftp.login(user, password);
        check();
        if (type == TYPE_BINARY) {
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            check();
        }
    }

    public void changeDirectory(String path) throws IOException {
        ftp.changeWorkingDirectory(path);
        check();
    }

    public void createDirectory(String path) throws IOException {
        ftp.makeDirectory(path);
        check();
    }

    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            OutputStream out = ftp.storeFileStream(file.getName());
            if (out == null)
                throw new IOException(ftp.getReplyString());
            listener.started();
            try (OutputStream o = out) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    o.write(buffer, 0, n);
                    listener.transferred(n);
                }
            }
            ftp.completePendingCommand();
            check();
        } catch (IOException e) {
            listener.failed();
            throw e;
        }
        listener.completed();
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand)
                ftp.logout();
        } finally {
            ftp.disconnect();
        }
    }

    private void check() throws IOException {
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()))
            throw new IOException(ftp.getReplyString().trim());
    }
}
