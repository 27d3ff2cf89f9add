/*
 * Runs the CoolDocClient calls in order from the command line. It checks that the core answers,
 * extracts each file with its file name as id, queries the word and prints titles with highlights,
 * suggests on the word's first letters, then queries the same ids and deletes them, printing each
 * result.
 */
package com.cydavik.cooldoc.core;

import com.cydavik.coolsearch.bean.XDocumentParams;
import com.cydavik.coolsearch.bean.XQueryResponse;

import java.io.File;

/**
 * Indexes files into a running gmdms core, searches them, and deletes them again.
 * Arguments: host port word file [file ...]
 */
public class CoolDocExample {

	public static void main(String[] args) {
		// Host, port, word and at least one file make four arguments.
		if (4 > args.length) {
			System.out.println("usage: host port word file [file ...]");
			return;
		}
		CoolDocClient client = CoolDocClient.getInstance();
		if (!client.init(args[0], Integer.parseInt(args[1]))) {
			System.out.println("the gmdms core does not answer at " + args[0] + ":" + args[1]);
			return;
		}
		String word = args[2];
		String[] ids = new String[args.length - 3];
		for (int i = 0; i < ids.length; i++) {
			// The file's name is its id: the default id, an absolute path, cannot be queried.
			ids[i] = new File(args[i + 3]).getName();
			System.out.println("extract " + args[i + 3] + ": "
					+ client.extract(args[i + 3], new XDocumentParams().setId(ids[i])));
		}
		XQueryResponse hits = client.query(new String[] { word }, null, 0, 10, null);
		System.out.println("query " + word + ": " + hits.getNumFound() + " hit(s)");
		if (null != hits.getDocuments()) {
			for (XDocumentParams doc : hits.getDocuments()) {
				System.out.println("  " + doc.getTitle() + " " + doc.getHighlight());
			}
		}
		// At most three characters: orchids gives orc, and ab stays ab.
		String prefix = word.substring(0, Math.min(3, word.length()));
		System.out.println("suggest " + prefix + ": " + client.suggest(prefix));
		System.out.println("query by ids: " + client.query(ids, 0, 10, null).getNumFound() + " found");
		System.out.println("delete: " + client.delete(ids) + " deleted");
	}
}
