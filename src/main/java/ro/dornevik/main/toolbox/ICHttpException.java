/*
 * Builds a message from the response's status code and the given text, labelled "Url".
 */
package ro.dornevik.main.toolbox;

import okhttp3.Response;

public class ICHttpException extends Exception {

	public ICHttpException(Response response, String message) {
		super("Code:" + response.code() + ", Url:" + message);
	}

}
