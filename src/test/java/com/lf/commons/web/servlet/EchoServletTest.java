/*
 * Starts the webapp in src/main/webapp once per class in embedded Jetty, sends real HTTP requests
 * to it and checks the plain-text echo of request line, headers and body. The shared server must
 * be started before any send call and stopped after the last test.
 */
package com.lf.commons.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs the servlet as a container does: Jetty on a free loopback port, routed by web.xml.
public class EchoServletTest {

	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and getURI later reports the real one.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(new WebAppContext("src/main/webapp", "/"));
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String send(String method, String path, String body) throws Exception {
		// Resolving keeps the query string, so the request line carries it unchanged.
		HttpURLConnection c = (HttpURLConnection) server.getURI().resolve(path).toURL().openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Test", "yes");
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// Reading the content type sends the request; if the check fails, the actual type is the
		// message.
		assertTrue(c.getContentType(), c.getContentType().startsWith("text/plain"));
		// The \A delimiter makes next return the whole stream as one token.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void getEchoesRequestLineWithQueryAndHeaders() throws Exception {
		String echo = send("GET", "/some/path?a=1&b=2", null);
		assertTrue(echo, echo.startsWith("GET /some/path?a=1&b=2 HTTP/1.1\n"));
		assertTrue(echo, echo.contains("\nX-Test: yes\n"));
		assertTrue(echo, echo.endsWith("\n\n"));
	}

	@Test
	public void postEchoesBodyAndCopiesEchoToStandardOutput() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// Output printed while the request runs goes into copy, and the finally block restores the
		// real stream even if sending fails.
		System.setOut(new PrintStream(copy, true));
		String echo;
		try {
			echo = send("POST", "/submit", "first line\r\nsecond line");
		} finally {
			System.setOut(stdout);
		}
		assertTrue(echo, echo.startsWith("POST /submit HTTP/1.1\n"));
		assertTrue(echo, echo.contains("\nX-Test: yes\n"));
		// The CRLF in the body is expected back as LF, with one trailing newline.
		assertTrue(echo, echo.endsWith("\n\nfirst line\nsecond line\n"));
		// The standard-output copy must be the echo plus exactly one more newline.
		assertEquals(echo + "\n", copy.toString("UTF-8"));
	}

}
