/*
 * Writes the body of a multipart POST by hand. connectForMultipart opens the connection and its
 * output stream. addFormPart and addFilePart each write one part, finishMultipart writes the
 * closing boundary and closes the stream, and getResponse reads the reply. Calls must keep that
 * order, since each one uses the stream or connection set up by the one before.
 */
package it.sytetro.sytetro;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A multipart/form-data POST over HttpURLConnection. */
public class HttpClientPOST {

	private String url;
	private HttpURLConnection con;
	private OutputStream os;
	/**
	 * Every part starts with this marker and the body ends with it, so it must not occur inside
	 * any value. The time suffix makes it differ per instance.
	 */
	private String boundary = "----sytetro" + System.currentTimeMillis();

	public HttpClientPOST(String url) {
		this.url = url;
	}

	public void connectForMultipart() throws Exception {
		con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		con.connect();
		os = con.getOutputStream();
	}

	public void addFormPart(String paramName, String value) throws Exception {
		os.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + paramName + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
		os.write(value.getBytes("UTF-8"));
		// Each part ends with CRLF, so the next "--boundary" line starts on a line of its own.
		os.write("\r\n".getBytes("UTF-8"));
	}

	public void addFilePart(String paramName, String fileName, byte[] data) throws Exception {
		os.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		os.write(data);
		os.write("\r\n".getBytes("UTF-8"));
	}

	public void finishMultipart() throws Exception {
		os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		os.close();
	}

	public String getResponse() throws Exception {
		InputStream is = con.getInputStream();
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		Utils.CopyStream(is, response);
		is.close();
		con.disconnect();
		// Buffers the whole body and decodes it as UTF-8. For an error status, the earlier
		// getInputStream call throws an IOException instead.
		return response.toString("UTF-8");
	}
}
