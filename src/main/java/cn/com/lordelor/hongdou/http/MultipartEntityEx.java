/*
 * During writeTo, wraps the output stream in a counter that reports the running byte total after
 * every write, so a listener can show upload progress. Each writeTo call builds a new counter, so
 * the total starts again from 0 if the entity is written a second time.
 */
package cn.com.lordelor.hongdou.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 描述：可报告上传进度的 MultipartEntity
 * 写出数据时把累计写出的字节数报告给 ProgressListener
 */
@SuppressWarnings("deprecation")
public class MultipartEntityEx extends MultipartEntity {

	public interface ProgressListener {
		/**
		 * @param num 已写出的字节总数
		 */
		void transferred(long num);
	}

	private final ProgressListener listener;

	public MultipartEntityEx(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	/**
	 * 统计写出字节数的输出流
	 */
	private static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// 整块写出，避免 FilterOutputStream 逐字节写
			out.write(b, off, len);
			// Counts only after the underlying write returns, so a write that throws is never
			// reported.
			count(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			count(1);
		}

		private void count(int len) {
			transferred += len;
			// A null listener is allowed; the bytes are still counted.
			if (listener != null) {
				listener.transferred(transferred);
			}
		}
	}
}
