/*
 * Stand-in for xUtils 2's multipart request entity (com.lidroid.xutils.http.client.multipart.MultipartEntity),
 * which is not served here: it hands on to httpmime 4.5's MultipartEntity (same addPart(String, body) API).
 */
package com.lidroid.xutils.http.client.multipart;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity
{
}
