package stubs.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stand-in setting for the outside hosts: named by -Djava.protocol.handler.pkgs=stubs, it hands
 * every https URL over to http, so that it goes through the HTTP proxy (the stub server) too.
 */
public class Handler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
	}
}
