package and.blogger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class ImageUtil
{
	/**
	 * rotation counts quarter turns, so 1 gives 90 degrees and 3 gives 270. The source is recycled
	 * and must not be used afterwards, unless it is what comes back (no turn at all).
	 */
	public static Bitmap rotateBitmap(Bitmap src, int rotation)
	{
			int w = src.getWidth();
			int h = src.getHeight();
			Matrix mtx = new Matrix();
			mtx.postRotate(rotation * 90);
			// Rotating Bitmap
			final Bitmap rotatedBMP = Bitmap.createBitmap(src, 0, 0, w, h, mtx, true);
			// With no turn, createBitmap may hand back src itself.
			if (rotatedBMP != src)
			{
				src.recycle();
			}
			return rotatedBMP;
	}
	
	public static Bitmap scaleImage(Context ctx, Uri source, int newWidth, int newHeight) throws FileNotFoundException 
	{
				Bitmap bm = null;
				try
				{
					// Decode a downsampled copy first, then scale it to the requested size
					bm = scaleImage(ctx, source, 8);
					// Decoding at one eighth keeps memory low before the final resize; a 3264x2448
					// photo decodes to about 408x306, then gets stretched to newWidth x newHeight.
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
					bm.recycle();
					// Cleared so the finally block recycles only when scaling failed before this
					// point.
					bm = null;
					return resizedBitmap;
				} 
				finally 
				{
					if (bm != null)
					{
						bm.recycle();
						System.gc();
					}
				}
	}
		
	/**
	 * sizeDivider becomes inSampleSize, shrinking each side by that factor. Returns null when the
	 * stream cannot be decoded.
	 */
	public static Bitmap scaleImage(Context ctx, Uri uri, int sizeDivider) throws FileNotFoundException 
	{
		InputStream is = null;
		try 
		{
			is = ctx.getContentResolver().openInputStream(uri);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			
			options.inSampleSize = sizeDivider;
			
			// Decode the image with the option to scale from the beginning
			return BitmapFactory.decodeStream(is, null, options);
		} 
		finally 
		{
			if (is != null) 
			{
				try 
				{
					is.close();
				} 
				catch (IOException ex){}
			}
		}
	}
	
	/**
	 * Buffers the whole download in memory before decoding; returns null if the bytes are not an
	 * image.
	 */
	public static Bitmap loadBitmap(String url) throws IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		try 
		{
			in = new BufferedInputStream(new URL(url).openStream());
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream);
			copy(in, out);
			// Flush before toByteArray, or bytes still held in the buffer would be missing.
			out.flush();
			byte[] data = dataStream.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		finally
		{
			closeInputStream(in);
			closeOutputStream(out);
		}
	}
	
	private static void copy(final BufferedInputStream in, final BufferedOutputStream out) throws IOException
	{
		int b;
		while((b = in.read()) != -1)
		{
			out.write(b);
		}
	}
	
	private static void closeOutputStream(final OutputStream s)
	{
		if (s != null)
		{
			try {
				s.close();
			} 
			catch (IOException ex){}
		}
	}
	
	private static void closeInputStream(final InputStream s)
	{
		if (s != null)
		{
			try {
				s.close();
			} 
			catch (IOException ex){}
		}
	}
}
