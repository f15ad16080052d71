/*
 * Echoes an HTTP request back as plain text: a request line rebuilt from method, URI, query and
 * protocol, then one "name: value" line per header, a blank line, and the body read line by line.
 * The GET and POST handlers repeat the same steps. POST also gathers the same text in a
 * StringBuilder and prints it to standard output. Any failure, checked or not, is rethrown through
 * sneakyThrow, since neither handler declares exceptions.
 */
package com.lf.commons.web.servlet;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EchoServlet extends HttpServlet {

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		try {
			resp.setContentType("text/plain");
			PrintWriter pw = resp.getWriter();
			String line;
			// Without a query string the "?" is left out, so /a stays /a while a=1 gives /a?a=1.
			String query = req.getQueryString() == null ? "" : ("?" + req.getQueryString());
			line = req.getMethod() + " " + req.getRequestURI() + query + " " + req.getProtocol();
			pw.println(line);
			Enumeration<String> headerNames = req.getHeaderNames();
			while (headerNames.hasMoreElements()) {
				String name = headerNames.nextElement();
				// getHeader yields only the first value of a repeated header.
				String value = req.getHeader(name);
				line = name + ": " + value;
				pw.println(line);
			}
			// The blank line separates headers from body, as in an HTTP message.
			pw.println();
			BufferedReader br = req.getReader();
			while ((line = br.readLine()) != null) {
				pw.println(line);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) {
		try {
			resp.setContentType("text/plain");
			PrintWriter pw = resp.getWriter();
			StringBuilder sb = new StringBuilder();
			String line;
			String query = req.getQueryString() == null ? "" : ("?" + req.getQueryString());
			line = req.getMethod() + " " + req.getRequestURI() + query + " " + req.getProtocol();
			pw.println(line);
			sb.append(line + '\n');
			Enumeration<String> headerNames = req.getHeaderNames();
			while (headerNames.hasMoreElements()) {
				String name = headerNames.nextElement();
				String value = req.getHeader(name);
				line = name + ": " + value;
				pw.println(line);
				sb.append(line + '\n');
			}
			pw.println();
			sb.append('\n');
			BufferedReader br = req.getReader();
			while ((line = br.readLine()) != null) {
				pw.println(line);
				sb.append(line + '\n');
			}
			System.out.println(sb.toString());
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original throwable propagates unchanged; the return
		// type only lets callers write throw.
		throw (T) thrown;
	}

}
