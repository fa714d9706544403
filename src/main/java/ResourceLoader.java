/*
 * Static helpers for random numbers and for reading bundled resources: images, raw text,
 * '|'-separated string lists and the fixed-layout level grids that LevelSelectScreen loads. The
 * text, grid and marker readers look up resources through instance.getClass(), so the constructor
 * must have run and set instance before any of them is called. loadStringArray is built on
 * readTextResource, and the other readers open their streams themselves.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class ResourceLoader {

	public static ResourceLoader instance;
	public final static Random random = new Random();

	public ResourceLoader() {
		instance = this;

	}

	/**
	 * Returns a value from 0 to num - 1 for positive num. The remainder keeps the sign of nextInt,
	 * so Math.abs folds it: -7 % 5 = -2 gives 2. A num of 0 returns 0 rather than dividing by
	 * zero.
	 */
	public static int randomInt(int num) {
		
		if (num==0)
			return 0;
		
		else 
			{
			int ans = random.nextInt();
			
			return Math.abs(ans % num);
			}
	}

	/**
	 * Returns null when the resource can't be read, so arrays filled by it, such as the help
	 * images, may hold null entries.
	 */
	public static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
			System.out.println("load image " + path);
		} catch (IOException e) {
			
			System.out.println("Error " + path);
			e.printStackTrace();
		}

		return image;
	}

	public static String readTextResource(String path) {

		String string;
		InputStream is = instance.getClass().getResourceAsStream(path);

		int sum = 0;
		int cur = 0;
		byte buf[] = new byte[1000];
		try {
			// Reads in 1000-byte chunks to the end only to find the length, then opens the stream
			// again and reads it all into one buffer.
			while ((cur = is.read(buf)) != -1) {
				sum += cur;
			}
			
			
			is.close();
			is = instance.getClass().getResourceAsStream(path);
			
			buf = new byte[sum];
			int len = 0;
			// Loops because read may deliver fewer bytes than requested.
			while (len < sum && (cur = is.read(buf, len, sum - len)) > 0) {
				len += cur;
			}

			// Byte values from 190 up are shifted by this offset into another character range
			int offset = 0;
			
			if (Resources.language=="eng") offset = 849;
			
			char chars[] = new char[buf.length];
			int ch[] = new int[buf.length];
			
			
			for (int i = 0; i < buf.length; i++)
				{
				
				// Turns each signed byte into a non-negative int by adding 255 to negative values,
				// before the range check below.
				if (buf[i]<0)
				ch[i] = 255+(buf[i]);
				else
				ch[i] = buf[i];
				if ((ch[i]>= 190) & (ch[i] < 255+1))
					chars[i] = (char)( ch[i] + offset);
				else chars[i] = (char)(ch[i]);
				}
			
			string = new String(chars);

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return string;
	}

	/**
	 * Each entry is the text before a '|', so "a|b|c" gives {"a", "b"}. Anything after the last
	 * '|' is dropped, and text with no '|' gives an empty array.
	 */
	public static String[] loadStringArray(String path) {

		String str = readTextResource(path);
		
		int n = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '|') {
				n++;
			}
		}
		String[] array = new String[n];
		int prev = 0;
		int cur = 0;
		for (int i = 0; i < n; i++) {
			cur = str.indexOf('|', prev);
			array[i] = str.substring(prev, cur);
			prev = cur + 1;
		}

		return array;
	}

	/**
	 * Level files are read into a fixed 1500-byte buffer, and the highest index used, for i 19, m
	 * 13, k 3, is 1238. Any byte other than '-' or '1' leaves the cell at 0, and so do bytes the
	 * file didn't fill.
	 */
	public static byte[][][] loadLevelGrid(String path) {
		byte buf[] = new byte[1500];
		InputStream is = instance.getClass().getResourceAsStream(path);
		
		
	try	{
		int len = 0, got;
		while (len < buf.length && (got = is.read(buf, len, buf.length - len)) > 0) {
			len += got;
		}
		is.close();
	}catch (IOException e){
		e.printStackTrace();
	}
	
		// Indexed [x][y][z] with 20 across, 14 down and 4 layers, the same way LevelSelectScreen
		// draws it.
		byte array[][][] = new byte[20][14][4];
		int prev = 0;
		int cur = 0;
		
		for (int k = 0; k < 4; k++)
			
				for (int m = 0; m < 14; m++)
					for (int i = 0; i < 20; i++) {
						

						// Each row is followed by two extra bytes, each layer by three more
						int add = i + m * 20 + k * 20 * 14 + 2 * m + k
								* 14 * 2 + k * 3;

						if (buf[add] =='-') {
							array[i][m][k] = 0;
						}

						else if (buf[add]=='1') {
							array[i][m][k] = 1;
						}
					}

		return array;
	}

	/**
	 * Reports only whether the resource "/p" can be opened; the stream is closed right away.
	 */
	public static boolean hasMarkerResource() {
		InputStream is = instance.getClass().getResourceAsStream("/p");
		if (is == null)
			return false;
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
}
