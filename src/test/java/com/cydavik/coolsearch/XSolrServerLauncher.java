/*
 * Boots Solr inside the JVM through JettySolrRunner, either for the tests or standalone through
 * main.
 */
package com.cydavik.coolsearch;

import java.io.File;

import org.apache.solr.client.solrj.embedded.JettySolrRunner;

/**
 * Starts the real Solr 4.7.2 server in-process, from the Solr home that ships with the library
 * (its gmdms core), at http://localhost:PORT/solr. The tests share one server per JVM.
 */
public class XSolrServerLauncher {

	private static JettySolrRunner jetty = null;

	/**
	 * Starts the server once, on the given port (0 takes a free one), and answers its port.
	 */
	public static synchronized int start(int port) throws Exception {
		// Later calls skip startup and ignore their port argument, answering the port of the
		// running server.
		if (null == jetty) {
			// The Solr home is the folder holding solr.xml on the classpath; new File needs a file
			// URI, so the resource must not sit inside a jar.
			String solrHome = new File(XSolrServerLauncher.class.getResource("/solr/solr.xml")
					.toURI()).getParent();
			jetty = new JettySolrRunner(solrHome, "/solr", port);
			jetty.start();
		}
		return jetty.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		int port = start(0 < args.length ? Integer.parseInt(args[0]) : 8983);
		System.out.println("solr is running at http://localhost:" + port + "/solr/gmdms");
		Thread.currentThread().join();
	}
}
