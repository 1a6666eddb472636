/*
 * Stand-in for xUtils 2's file part (com.lidroid.xutils.http.client.multipart.content.FileBody), which is not
 * served here: it hands on to httpmime 4.5's FileBody (binary part named after the file).
 */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody
{
	public FileBody(File file)
	{
		super(file);
	}
}
