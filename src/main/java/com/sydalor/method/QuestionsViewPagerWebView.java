/*
 * Builds WebViews that show an HTML fragment, optionally followed by one image, at full width and
 * content height. Both factory methods create the view through newWebView and fill it through
 * initDatas, which wraps the text with toHtml.
 */
package com.sydalor.method;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * 用WebView显示题干、选项、解析（HTML文字，有图片地址时在下面加图片）
 */
public class QuestionsViewPagerWebView {

	// 加载文字和图片到已有的WebView
	public static void initDatas(WebView webView, String html, String imgUrl) {
		// The markup goes in as UTF-8 text/html, with no base URL and no history URL.
		webView.loadDataWithBaseURL(null, toHtml(html, imgUrl), "text/html",
				"utf-8", null);
	}

	// 新建一个显示文字和图片的WebView
	public static WebView initwebWebViewOther(Context context, String html,
			String imgUrl) {
		WebView webView = newWebView(context);
		initDatas(webView, html, imgUrl);
		return webView;
	}

	// 新建一个显示选项的WebView："A. 选项内容"，showName为false时只显示内容
	public static WebView initWebView(Context context, String optionName,
			String optionTitle, String imgUrl, boolean showName) {
		WebView webView = newWebView(context);
		String text = optionTitle;
		if (showName) {
			// With showName set, option "A" with text "x" renders as "A. x".
			text = optionName + ". " + optionTitle;
		}
		initDatas(webView, text, imgUrl);
		return webView;
	}

	private static WebView newWebView(Context context) {
		WebView webView = new WebView(context);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A colour of 0 is fully transparent, so the surrounding layout shows through.
		webView.setBackgroundColor(0);// 透明背景
		return webView;
	}

	private static String toHtml(String html, String imgUrl) {
		String content = html == null ? "" : html;
		// A null or empty URL adds nothing, and null text becomes empty. An image goes after a
		// line break and is capped at the view's width.
		if (!TextUtils.isEmpty(imgUrl)) {
			content = content + "<br/><img src=\"" + imgUrl
					+ "\" style=\"max-width:100%\"/>";
		}
		return content;
	}
}
