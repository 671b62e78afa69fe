/*
 * Fetches a version description XML on a background thread, parses its fields into a VersionData,
 * and hands the result to the caller's callback, or null on any failure. The static versionData is
 * shared: each download resets it, the parser fills it, and getVersionData returns it later, so
 * downloads that overlap overwrite each other's result.
 */
package com.quatevel;

import android.annotation.SuppressLint;
import android.webkit.ValueCallback;

import com.quatevel.data.VersionData;
import com.utils.LogShow;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DownloadVersion {

	private static final String TAG = DownloadVersion.class.getSimpleName();
	private static VersionData versionData;

	public static void downloadVersionXML(final String url, final ValueCallback<VersionData> callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					// 重复连接 ，防止xml文件存在缓存
					Random r = new Random();
					// A random query value defeats caching, so 42 turns a.xml into a.xml?r=42, and
					// the value may be negative. The URL is expected to have no query of its own,
					// since ?r= is appended directly.
					String updateUrl = url + "?r=" + r.nextInt();
					LogShow.i(TAG, "update url=" + updateUrl);
					String xml = NetHelper.httpStringGet(updateUrl);
					versionData = new VersionData();
					// A non-200 reply gives null text, and that or unparsable XML makes the parser
					// return false. A tag that should be a number but isn't throws into the catch
					// below. In every case the callback receives null.
					if (parseVersionXMLFromString(xml) == false) {
						versionData = null;
					}
				} catch (Exception e) {
					LogShow.e(TAG, "自动更新失败，应该是无法连接到 " + url + "\n" + e.getMessage());
					versionData = null;
				}
				// Runs on the worker thread, not the UI thread, once per download.
				callback.onReceiveValue(versionData);
			}
		}.start();
	}

	private static boolean parseVersionXMLFromString(String xml) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		factory.setExpandEntityReferences(false);

		DocumentBuilder builder;

		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			return false;
		}
		Document doc;

		try {
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
		} catch (Exception e) {
			return false;
		}

		Element root = null;
		if (doc != null) {
			root = doc.getDocumentElement();
		}
		return doParseVersionXML(root);
	}

	@SuppressLint("NewApi")
	private static boolean doParseVersionXML(Element root) {
		if (root == null) {
			return false;
		}
		NodeList nodeList = root.getChildNodes();
		// Only direct children of the root are read. Tag names are lower-cased with
		// Locale.ENGLISH, so matching ignores case whatever the device language. Unknown tags are
		// ignored, and a repeated tag keeps its last value.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeName().toLowerCase(Locale.ENGLISH).equals("versioncode")) {
				versionData.setVersionCode(Integer.parseInt(node.getTextContent()));
			} else if (node.getNodeName().toLowerCase(Locale.ENGLISH).equals("version")) {
				versionData.setVersion(node.getTextContent());
			} else if (node.getNodeName().toLowerCase(Locale.ENGLISH).equals("name")) {
				versionData.setName(node.getTextContent());
			} else if (node.getNodeName().toLowerCase(Locale.ENGLISH).equals("url")) {
				versionData.setUrl(node.getTextContent());
			} else if (node.getNodeName().toLowerCase(Locale.ENGLISH).equals("minversioncode")) {
				versionData.setMinVersionCode(Integer.parseInt(node.getTextContent()));
			} else if (node.getNodeName().toLowerCase(Locale.ENGLISH).equals("content")) {
				versionData.setContent(node.getTextContent());
			} else if (node.getNodeName().toLowerCase(Locale.ENGLISH).equals("appurl")) {
				versionData.setAppurl(node.getTextContent());
			}
		}
		// A version query is added to the download link, so a.apk with versionCode 12 becomes
		// a.apk?v=12.
		versionData.setUrl(versionData.getUrl() + "?v=" + versionData.getVersionCode());
		LogShow.d(TAG, versionData.toString());
		// VersionData.isValidate alone decides whether the parse counts as a success.
		return versionData.isValidate();
	}

	public static VersionData getVersionData() {
		return versionData;
	}
}
