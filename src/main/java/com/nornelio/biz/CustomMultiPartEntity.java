/*
 * Routes writeTo through a counting FilterOutputStream that reports the running byte total to the
 * listener after every write.
 */
package com.nornelio.biz;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 写出时报告已发送字节数的 MultipartEntity
 */
public class CustomMultiPartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// The running total belongs to one writeTo call; a second write of the same entity
			// starts again at 0.
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Overriding the array form keeps FilterOutputStream from writing byte by byte;
				// the count is reported after the bytes reach the underlying stream.
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}

	public static interface ProgressListener {
		void transferred(long num);
	}
}
