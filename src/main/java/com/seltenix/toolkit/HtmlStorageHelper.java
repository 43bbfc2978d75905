/*
 * Caches downloaded HTML pages under the app's files directory, one folder per page id. Each
 * folder holds index.html, verify.txt with the save time in milliseconds, and the page's relative
 * "./" src files. saveHtml downloads a page and its assets with AQuery. checkHtmlValid decides
 * whether a folder is usable and deletes it on most failures, and the URL and count methods all go
 * through that check, so reading the cache also prunes it. A folder stays valid for seven days
 * after its save time. getInstance makes one shared instance on first use from the Cocos2dx
 * activity context.
 */
package com.seltenix.toolkit;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.seltenix.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;

public class HtmlStorageHelper {
	
	private static final String ROOT_PATH = "seltenix";
	private static final String CACHE_PATH = "adpush-cache";
	private static final String HTML_FILE = "index.html";
	private static final String VERIFY_FILE = "verify.txt";
	/**
	 * 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, which is seven days.
	 */
	private static final long CACHE_TIMEOUT = 1000L * 60L * 60L * 24L * 7L;
	
	/**
	 * Status codes handed to Callback.callback.
	 */
	public final static int SAVE_SUCCESS = 0;
	public final static int SAVE_FAILURE = 1;
	
	private static HtmlStorageHelper sHtmlStorageHelper = null;
	private AQuery aquery;
	private File cacheDir;
	
	public static HtmlStorageHelper getInstance() {
		if (sHtmlStorageHelper == null) {
			sHtmlStorageHelper = new HtmlStorageHelper(Cocos2dxActivity.getContext());
		}
		return sHtmlStorageHelper;
	}

	public HtmlStorageHelper(Context context) {
		this.aquery = new AQuery(context.getApplicationContext());
		// The pages are loaded into a script-enabled WebView, so they stay in the app's own files
		String path = context.getFilesDir().getAbsolutePath();
		this.cacheDir = mkdir(path + File.separator + ROOT_PATH + File.separator + CACHE_PATH);
	}
	
	/**
	 * Returns a file URL to index.html in a randomly chosen valid cache folder, or null once the
	 * cache folder has no entries.
	 */
	public String makeHtmlUrl() {
		String html = null;
		// Invalid caches get deleted, so keep picking until one is valid or none remain
		while (true) {
			File[] caches = this.cacheDir.listFiles();
			int count = caches.length;
			if (count <= 0) {
				break;
			}
			File cache = caches[new Random(System.currentTimeMillis()).nextInt(count)];
			if (true == checkHtmlValid(cache.getName())) {
				html = "file:///" + cache.toString() + File.separator + HTML_FILE;
				break;
			}
			deleteFile(cache);
		}
		return html;
	}
	
	/**
	 * Returns null when pageid has no valid cache; the check may also delete that folder.
	 */
	public String getHtmlByPageid(String pageid) {
		String html = null;
		if (true == checkHtmlValid(pageid)) {
			html = "file:///" + this.cacheDir.toString() + File.separator + pageid + File.separator + HTML_FILE;
		}
		return html;
	}
	
	/**
	 * Runs checkHtmlValid on every entry, so counting may also delete expired or broken folders.
	 */
	public int getHtmlCacheCount() {
		int count = 0;
		File[] caches = this.cacheDir.listFiles();
		for (File cache : caches) {
			if (true == checkHtmlValid(cache.getName())) {
				count++;
			}
		}
		LogUtils.d("Html cache count : " + count);
		return count;
	}
	
	public void saveHtml(final String url, final String id) {
		saveHtml(url, id, null);
	}
	
	/**
	 * An id that already has a valid cache reports SAVE_SUCCESS without downloading. Otherwise the
	 * page is fetched as text, and a non-200 status reports SAVE_FAILURE and writes nothing.
	 */
	public void saveHtml(final String url, final String id, final Callback cb) {
		if (true == checkHtmlValid(id)) {
			if (cb != null) {
				cb.callback(url, SAVE_SUCCESS);
			}
		} else {
			LogUtils.d("download html url : " + url);
			this.aquery.ajax(url, String.class, new AjaxCallback<String>() {
				@Override
				public void callback(String url, String html, AjaxStatus status) {
					if (200 != status.getCode()) {
						if (cb != null) {
							cb.callback(url, SAVE_FAILURE);
						}
					} else {
						File file = mkdir(cacheDir.getPath() + File.separator + id);
						// Download every relative "./" src referenced by the page
						for (Matcher m = Pattern.compile("(?<=src=\")[^\"]+(?=\")").matcher(html); m.find(); ) {
							String uri = m.group(0);
							if (uri.charAt(0) == '.' && uri.charAt(1) == '/') {
								downloadImage(id, url, uri.substring(uri.charAt(2) != '/' ? 2 : 3));
							}
						}
						// The asset downloads above have only started, so success is reported
						// before they finish. checkHtmlValid rejects the folder until each asset
						// exists with no .tmp file beside it.
						String verify = String.valueOf(System.currentTimeMillis());
						// verify.txt holds the save time that checkHtmlValid compares with
						// CACHE_TIMEOUT.
						writeFile(new File(file.getPath() + File.separator + HTML_FILE), html);
						writeFile(new File(file.getPath() + File.separator + VERIFY_FILE), verify);
						if (cb != null) {
							cb.callback(url, SAVE_SUCCESS);
						}
						LogUtils.d("Finish download html verify : " + verify);
					}
				}
			});
		}
	}
	
	private void downloadImage(String id, String url, String uri) {
		int index = uri.lastIndexOf('/');
		File base = new File(cacheDir.getPath() + File.separator + id);
		// A uri such as "../x.png" resolves outside the page folder and is skipped.
		if (!isInsideDir(base, new File(base.getPath() + File.separator + uri))) {
			LogUtils.d("skip image uri : " + uri);
			return;
		}
		File file = mkdir(cacheDir.getPath() + File.separator + id + File.separator + uri.substring(0, index + 1));
		url = url.subSequence(0, url.lastIndexOf('/') + 1) + uri;
		LogUtils.d("download image url : " + url);
		// The callback only logs; the result shows up later through the file checks in
		// checkHtmlValid.
		this.aquery.download(url,  new File(file, uri.substring(index + 1)), new AjaxCallback<File>() {
			@Override
			public void callback(String url, File file, AjaxStatus status) {
				LogUtils.d("=== download image callback ===");
				LogUtils.d("status code : " + status.getCode());
				LogUtils.d("url : " + url);
				LogUtils.d("file : " + file.getPath());
			}
	       	});
	}
	
	/**
	 * The while loop runs at most once and serves as a block to break out of. Every break leads to
	 * deleting the folder and returning false, and only a full pass returns true. A missing asset
	 * or a leftover .tmp returns false without deleting, so a page whose assets are still
	 * downloading keeps its folder.
	 */
	public boolean checkHtmlValid(String id){
		LogUtils.d("check html valid id : " + id);
		boolean valid = false;
		File dir = new File(this.cacheDir, id);
		if (false == dir.exists()) {
			LogUtils.d("=== checkHtmlValid === " + dir.getPath() + " not exists");
		}
		while (true == dir.exists()) {
			File file = new File(dir.getPath() + File.separator + HTML_FILE);
			if (false == file.exists()) {
				LogUtils.d("=== checkHtmlValid === " + file.getPath() + " not exists");
				break;
			}
			String html = readFile(file);
			if (html == null) {
				LogUtils.d("=== checkHtmlValid === " + file.getPath() + " read error");
				break;
			}
			for (Matcher m = Pattern.compile("(?<=src=\")[^\"]+(?=\")").matcher(html); m.find(); ) {
				String uri = m.group(0);
				if (uri.charAt(0) == '.' && uri.charAt(1) == '/') {
					file = new File(dir.getPath() + File.separator + uri.substring(2));
					if (false == file.exists()) {
						LogUtils.d("=== checkHtmlValid === " + file.getPath() + " not exists");
						return valid;
					}
					// A leftover .tmp file means the download did not finish
					file = new File(file.getPath() + ".tmp");
					if (true == file.exists()) {
						LogUtils.d("=== checkHtmlValid === " + file.getPath() + " exists");
						return valid;
					}
				}
			}
			file = new File(dir.getPath() + File.separator + VERIFY_FILE);
			if (false == file.exists()) {
				LogUtils.d("=== checkHtmlValid === " + file.getPath() + " not exists");
				break;
			}
			String verify = readFile(file);
			if (verify == null) {
				LogUtils.d("=== checkHtmlValid === " + file.getPath() + " read error");
				break;
			}
			try {
				// A timestamp exactly CACHE_TIMEOUT old already counts as expired, and text that
				// is not a number also expires the folder.
				long timestamp = Long.valueOf(verify);
				if (System.currentTimeMillis() - timestamp >= CACHE_TIMEOUT) {
					break;
				}
			} catch (NumberFormatException e) {
				break;
			}
			LogUtils.d("=== checkHtmlValid === " + dir.getPath() + " cache valid");
			return true;
		}
		LogUtils.d("delete file dir : " + dir.getPath());
		deleteFile(dir);
		return valid;
	}
	
	/**
	 * Children are removed first because File.delete does not remove a directory that still has
	 * entries.
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; ++i) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}
	
	/**
	 * Decodes the bytes as UTF-8 and returns null if reading throws.
	 */
	private String readFile(File file) {
		String content = null;
		if (file != null){
			try (FileInputStream in = new FileInputStream(file)) {
				int length = in.available();
				byte[] buf = new byte[length];
				in.read(buf);
				content = EncodingUtils.getString(buf, "UTF-8");
			}catch(IOException e){}
		}
		return content;
	}
	
	/**
	 * Replaces any existing file; I/O errors are dropped without a report.
	 */
	private void writeFile(File file, String content){
		if (file != null){
			try{
				if (true == file.exists()){
					file.delete();
				}
				file.createNewFile();
				try (FileOutputStream out = new FileOutputStream(file, true)) {
					out.write(content.getBytes());
				}
			}catch(IOException e){}
		}
	}

	/**
	 * Canonical paths resolve ".." and links before the compare. The trailing separator keeps a
	 * sibling such as "idx" from matching base "id". An I/O error counts as outside.
	 */
	private boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Creates the folder and its parents if needed, and returns it whether or not creation worked.
	 */
	private File mkdir(String path) {
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	/**
	 * Gets the page URL with SAVE_SUCCESS or SAVE_FAILURE.
	 */
	public interface Callback {
		void callback(String url, int state);
	}
	
}
