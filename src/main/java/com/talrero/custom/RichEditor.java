/*
 * A WebView loads a fixed page holding one editable div. Each public formatting method becomes a
 * JavaScript call. Calls made before the page has loaded are queued and run in order when loading
 * finishes. The page's report() function sends the div's innerHTML through the RichEditorBridge
 * interface after every input and every exec command. Bridge posts that HTML to the main thread
 * before calling the listener.
 */
package com.talrero.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑框：WebView 里一个 contenteditable 的 div，格式按钮走 document.execCommand，
 * 每次内容变化把 div 的 HTML 经 JS 接口回报给 OnTextChangeListener（在主线程上）。
 */
@SuppressLint("SetJavaScriptEnabled")
public class RichEditor extends WebView {

	public interface OnTextChangeListener {
		void onTextChange(String text);
	}

	/**
	 * The script defines e, report() and exec(), which every Java call relies on. exec turns on
	 * styleWithCSS, so formatting uses inline styles, and it calls report afterwards, so
	 * programmatic changes are reported as typed ones are.
	 */
	private static final String HTML = "<html><head>"
			+ "<meta name=\"viewport\" content=\"width=device-width\">"
			+ "<style>#editor{outline:0;min-height:100px}"
			+ "#editor:empty:before{content:attr(placeholder);color:#999}"
			+ "img{max-width:100%}</style></head><body>"
			+ "<div id=\"editor\" contenteditable=\"true\"></div><script>"
			+ "var e=document.getElementById('editor');"
			+ "function report(){RichEditorBridge.onTextChange(e.innerHTML);}"
			+ "e.addEventListener('input',report);"
			+ "function exec(c,v){e.focus();document.execCommand('styleWithCSS',false,true);"
			+ "document.execCommand(c,false,v);report();}"
			+ "</script></body></html>";

	private OnTextChangeListener listener;
	/**
	 * Set once onPageFinished runs. Before that, js() queues scripts instead of running them.
	 */
	private boolean loaded;
	/**
	 * Scripts issued before the page loaded, held in call order.
	 */
	private List<String> pending = new ArrayList<String>();
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public RichEditor(Context context) {
		this(context, null);
	}

	public RichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// The name must match RichEditorBridge in the page script.
		addJavascriptInterface(new Bridge(), "RichEditorBridge");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loaded = true;
				// Replays the queued scripts in their original order, then empties the queue so
				// none runs twice.
				for (String js : pending) {
					loadUrl("javascript:" + js);
				}
				pending.clear();
			}
		});
		loadDataWithBaseURL(null, HTML, "text/html", "utf-8", null);
	}

	class Bridge {
		@JavascriptInterface
		public void onTextChange(final String html) {
			// JavascriptInterface methods are called on a WebView background thread, so the HTML
			// is posted to the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onTextChange(html);
					}
				}
			});
		}
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		this.listener = listener;
	}

	public void setEditorHeight(int px) {
		js("e.style.minHeight='" + px + "px';");
	}

	public void setPlaceholder(String placeholder) {
		js("e.setAttribute('placeholder','" + quote(placeholder) + "');");
	}

	public void undo() {
		exec("undo", null);
	}

	public void redo() {
		exec("redo", null);
	}

	public void setBold() {
		exec("bold", null);
	}

	public void setItalic() {
		exec("italic", null);
	}

	public void setSubscript() {
		exec("subscript", null);
	}

	public void setSuperscript() {
		exec("superscript", null);
	}

	public void setStrikeThrough() {
		exec("strikeThrough", null);
	}

	public void setUnderline() {
		exec("underline", null);
	}

	public void setHeading(int heading) {
		// formatBlock wraps the current block in the given tag. For example, heading 2 sends
		// "<h2>".
		exec("formatBlock", "<h" + heading + ">");
	}

	public void setIndent() {
		exec("indent", null);
	}

	public void setOutdent() {
		exec("outdent", null);
	}

	public void setAlignLeft() {
		exec("justifyLeft", null);
	}

	public void setAlignCenter() {
		exec("justifyCenter", null);
	}

	public void setAlignRight() {
		exec("justifyRight", null);
	}

	public void setTextColor(int color) {
		exec("foreColor", hex(color));
	}

	public void setTextBackgroundColor(int color) {
		exec("hiliteColor", hex(color));
	}

	/** 链接文字为 title，title 为空时显示地址本身。 */
	public void insertLink(String href, String title) {
		// A null or empty title falls back to the address itself. Both parts are escaped for HTML
		// before insertion.
		String text = (title == null || title.length() == 0) ? href : title;
		exec("insertHTML", "<a href=\"" + html(href) + "\">" + html(text) + "</a>");
	}

	public void insertImage(String url, String alt) {
		exec("insertHTML", "<img src=\"" + html(url) + "\" alt=\"" + html(alt) + "\"><br>");
	}

	/**
	 * Builds a call to the page's exec function. For example, ("bold", null) gives
	 * exec('bold',null);. A value is quoted as a JS single-quoted string.
	 */
	private void exec(String command, String value) {
		js("exec('" + command + "'," + (value == null ? "null" : "'" + quote(value) + "'") + ");");
	}

	private void js(String script) {
		// javascript: URLs are percent-decoded before they run. Encoding % as %25 lets a literal %
		// survive.
		script = script.replace("%", "%25");
		if (loaded) {
			loadUrl("javascript:" + script);
		} else {
			pending.add(script);
		}
	}

	/**
	 * Drops the alpha byte and prints six uppercase hex digits. For example, 0xFF0288CE gives
	 * "#0288CE".
	 */
	private static String hex(int color) {
		return String.format("#%06X", color & 0xFFFFFF);
	}

	/**
	 * Escapes backslash first, so the backslashes added for quotes and newlines are not doubled
	 * again. Carriage returns are removed.
	 */
	private static String quote(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "");
	}

	/**
	 * Escapes & first, so the entities created by the later replacements are not escaped a second
	 * time.
	 */
	private static String html(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
