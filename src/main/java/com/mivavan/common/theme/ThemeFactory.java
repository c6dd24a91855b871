package com.mivavan.common.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.mivavan.common.theme.model.ItemInfo;
import com.mivavan.common.theme.model.ThemeInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads themes out of theme packages. A theme is an xml file at the root of the package's assets:
 * 
 * <pre>
 * &lt;theme name="Default" prototype="default_prototype" version="1" supportedVersion="2.0" proOnly="false"&gt;
 *     &lt;item key="background_action_bar" name="background_action_bar"/&gt;
 *     &lt;item key="action_bar_text_color" value="#FFFFFFFF"/&gt;
 * &lt;/theme&gt;
 * </pre>
 * 
 * The root gives the theme's details; prototype is the drawable of the package that previews it.
 * Each item gives a key either a literal value or the name of a resource in the package.
 */
public class ThemeFactory {
	private static final String TAG_THEME = "theme";
	private static final String TAG_ITEM = "item";
	private static final String THEME_FILE_SUFFIX = ".xml";

	private Context mContext;

	public ThemeFactory(Context context) {
		mContext = context;
	}

	/**
	 * The context of the theme package, to read its resources and assets.
	 */
	public static Context genContextForPackage(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		// CONTEXT_IGNORE_SECURITY lets the theme package load even when it runs under another user
		// id; an uninstalled package throws NameNotFoundException.
		return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
	}

	/**
	 * The items of a theme file by key, or null when the file cannot be read.
	 */
	public HashMap<String, ItemInfo> getThemeList(Context context, String packageName, String fileName) {
		HashMap<String, ItemInfo> items = new HashMap<String, ItemInfo>();
		try {
			InputStream in = genContextForPackage(context, packageName).getAssets().open(fileName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				// A null encoding lets the parser take it from the xml declaration.
				parser.setInput(in, null);
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					// Only item tags count; the theme root and any other tags are skipped.
					if (type == XmlPullParser.START_TAG && TAG_ITEM.equals(parser.getName())) {
						ItemInfo item = new ItemInfo();
						item.name = parser.getAttributeValue(null, "name");
						item.value = parser.getAttributeValue(null, "value");
						// A later item with the same key replaces the earlier one; an item without
						// a key lands under the null key.
						items.put(parser.getAttributeValue(null, "key"), item);
					}
				}
			} finally {
				// The stream is closed even when parsing fails.
				in.close();
			}
		} catch (Exception e) {
			// Any failure, from a missing package to bad xml, gives null rather than a partial
			// map.
			e.printStackTrace();
			return null;
		}
		return items;
	}

	/**
	 * Fresh details of a listed theme, read again from its package. It keeps the listed theme's
	 * in-use and new marks; if the file cannot be read, the listed theme itself is returned.
	 */
	public ThemeInfo getThemeInfoDetails(ThemeInfo ti) {
		ThemeInfo info = readThemeInfo(mContext, ti.packageName, ti.fileName);
		if (info == null) {
			return ti;
		}
		// inUse and isNew come from the list, not the file, so they are copied across.
		info.inUse = ti.inUse;
		info.isNew = ti.isNew;
		return info;
	}

	/**
	 * All themes a package provides: every xml file at the root of its assets.
	 */
	public static ArrayList<ThemeInfo> getThemeInfo(Context context, String packageName) {
		ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
		try {
			// list("") covers only the assets root; xml files in subfolders are not found.
			for (String fileName : genContextForPackage(context, packageName).getAssets().list("")) {
				if (fileName.endsWith(THEME_FILE_SUFFIX)) {
					ThemeInfo info = readThemeInfo(context, packageName, fileName);
					// Files that are not themes or fail to parse are skipped without ending the
					// scan.
					if (info != null) {
						list.add(info);
					}
				}
			}
		} catch (Exception e) {
			// A missing package gives an empty list.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The preview drawable of a theme, or null when the package has none of that name.
	 */
	public static Drawable getPrototype(Context context, String packageName, String prototypeName) {
		try {
			Context themeContext = genContextForPackage(context, packageName);
			int id = themeContext.getResources().getIdentifier(prototypeName, "drawable", packageName);
			// getIdentifier returns 0 when the package has no drawable of that name.
			if (id != 0) {
				return themeContext.getResources().getDrawable(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The details on the root of a theme file; the package's label names the package. Null when
	 * the file is not a theme.
	 */
	private static ThemeInfo readThemeInfo(Context context, String packageName, String fileName) {
		try {
			InputStream in = genContextForPackage(context, packageName).getAssets().open(fileName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				// The first tag must be theme; any other xml file at the assets root is not a
				// theme.
				if (parser.nextTag() != XmlPullParser.START_TAG || !TAG_THEME.equals(parser.getName())) {
					return null;
				}
				ThemeInfo info = new ThemeInfo();
				info.packageName = packageName;
				info.fileName = fileName;
				info.themeName = parser.getAttributeValue(null, "name");
				info.prototype = parser.getAttributeValue(null, "prototype");
				// A missing or non-numeric version or supportedVersion throws, so the file counts
				// as not a theme.
				info.version = Integer.parseInt(parser.getAttributeValue(null, "version"));
				info.supportedVersion = Float.parseFloat(parser.getAttributeValue(null, "supportedVersion"));
				// A missing proOnly, or any value other than "true", reads as false.
				info.proOnly = Boolean.parseBoolean(parser.getAttributeValue(null, "proOnly"));
				PackageManager pm = context.getPackageManager();
				// The label comes from the theme package's own manifest.
				info.themePackageName = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
				return info;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
