package kr.co.fensaza.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One file of a FileAction: the local path, the URL, and for uploads the form fields, the
 * multipart field name and an extra header line of the file part.
 */
public class FileInfo {
	final String localPath;
	final String url;
	final Map<String, String> params = new LinkedHashMap<String, String>();
	String fileKey = "file";
	String rawParam;

	public FileInfo(String localPath, String url) {
		this.localPath = localPath;
		this.url = url;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public void setRawParam(String rawParam) {
		this.rawParam = rawParam;
	}
}
