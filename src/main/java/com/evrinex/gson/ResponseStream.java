/*
 * Holds a parsed news-stream response: an error code and message, activity entries, and a
 * last-read marker starting empty.
 */
package com.evrinex.gson;

import com.evrinex.library.util.parsedObjects.NewsStreamDetails;

import java.util.ArrayList;

public class ResponseStream {
	public String er;
	public String erMessage;
	public ArrayList<NewsStreamDetails> activities = new ArrayList<NewsStreamDetails>();
	public String lastRead = "";

	public ResponseStream() {
	}
}
