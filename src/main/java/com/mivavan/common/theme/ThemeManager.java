package com.mivavan.common.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.mivavan.common.theme.db.ThemeDbHelper;
import com.mivavan.common.theme.model.CustomizedTheme;
import com.mivavan.common.theme.model.ItemInfo;
import com.mivavan.common.theme.model.ThemeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeManager {
	private static int MAX = 8;
	private HashMap<String, ItemInfo> itemInfos;
	private ThemeInfo mDefaultTheme;

	private String mAction = null;
	private String mCategory = null;
	private boolean hasPluginThemes;
	private String defaultThemeName;

	public String getAction() {
		return mAction;
	}

	public String getCategory() {
		return mCategory;
	}

	public boolean isHasPluginThemes() {
		return hasPluginThemes;
	}

	public String getDefaultThemeName() {
		return defaultThemeName;
	}

	/**
	 * The resource ThemeList . As ThemeInfo to store those app information for
	 * fast query.
	 */
	protected ArrayList<ThemeInfo> mThemeInfoList = new ArrayList<ThemeInfo>();
	/**
	 * ChosenTheme , mUsingTheme : is using theme or not mThemeList: map of
	 * theme class and loaded theme
	 */
	protected ThemeInfo mChosenTheme = new ThemeInfo();
	protected boolean mUsingTheme = false;
	protected HashMap<Class<? extends CustomizedTheme>, CustomizedTheme> mThemeList = new HashMap<Class<? extends CustomizedTheme>, CustomizedTheme>();

	/**
	 * The new package names.
	 */
	private String[] newPackageName = new String[MAX];

	/** The new package count. */
	int newPackageCount = 0;

	/** need to reload resource */
	protected boolean needReload = false;

	/** The factory help to fill theme_default. */
	private ThemeFactory factory;

	/** The db helper help to manage database action. */
	protected ThemeDbHelper mHelper;

	/** The context. */
	protected Context mContext;

	/**
	 * Instantiates a new theme manager.
	 * 
	 * @param context
	 *            the context
	 */
	public ThemeManager(Context context, String action, String category,
			boolean hasPluginThemes, String defaultThemeName) {
		mContext = context;
		factory = new ThemeFactory(mContext);
		mHelper = ThemeDbHelper.getInstance(mContext);
		mAction = action;
		mCategory = category;
		this.hasPluginThemes = hasPluginThemes;
		this.defaultThemeName = defaultThemeName;
		init(hasPluginThemes);
	}

	protected void release() {
		mHelper.release();
	}

	/**
	 * first call the init to get the first theme.
	 */
	private void init(boolean hasPluginThemes) {
		mDefaultTheme = new ThemeInfo();
		// default theme which has only default.xml and prototype folder;
		mDefaultTheme.fileName = "default.xml";
		mDefaultTheme.prototype = "default_prototype";
		mDefaultTheme.themeName = "Default";
		mDefaultTheme.packageName = mContext.getPackageName();

		if (!hasPluginThemes) {
			mDefaultTheme.inUse = false;
			mThemeInfoList.add(mDefaultTheme);
		} else {
			mDefaultTheme.inUse = true;
			mUsingTheme = true;
		}
		mChosenTheme = mDefaultTheme;

		// try to load the chosen one
		ArrayList<ThemeInfo> themeList = mHelper.getThemes();

		// Only the first row flagged in use becomes the chosen theme. Later in-use rows still join
		// the list.
		boolean flag = true;
		for (ThemeInfo info : themeList) {
			if (info.inUse & flag) {
				flag = false;
				mChosenTheme = info;
				mUsingTheme = true;
			}
			mThemeInfoList.add(info);
		}

		boolean pkgInstalled;
		try {
			final PackageInfo pkg = mContext.getPackageManager()
					.getPackageInfo(mChosenTheme.packageName, 0);
			pkgInstalled = (pkg != null);
		} catch (PackageManager.NameNotFoundException e) {
			pkgInstalled = false;
		}
		// If the chosen package is missing and no theme was in use, mChosenTheme becomes null.
		// Callers that read its packageName will then throw NullPointerException.
		if (!pkgInstalled) {
			if (mUsingTheme) {
				mChosenTheme = mDefaultTheme;
				mDefaultTheme.inUse = true;
			} else
				mChosenTheme = null;
		}
	}

	/**
	 * Gets the theme from chosen.
	 * 
	 * @param clazz
	 *            the theme class
	 * @return the theme from chosen
	 */
	public CustomizedTheme getChosenTheme(Class<? extends CustomizedTheme> clazz) {
		return getChosenTheme(clazz, false);
	}

	/**
	 * Gets the theme from chosen.
	 * 
	 * @param clazz
	 *            the clazz
	 * @param useDefault
	 *            fall back to the default theme if the chosen package is gone
	 * @return the theme from chosen
	 */
	public CustomizedTheme getChosenTheme(Class<? extends CustomizedTheme> clazz, boolean useDefault) {
		CustomizedTheme theme = loadChosenTheme(clazz);
		// The fallback runs only when loading returned nothing and either useDefault or plugin
		// mode is set. The installed check removes the missing package's entries before switching,
		// so the second load uses the default.
		if (theme == null && (useDefault || hasPluginThemes)) {
			boolean isInstalled = checkChosenPackageInstalled();
			if (!isInstalled) {
				mChosenTheme = mDefaultTheme;
				theme = loadChosenTheme(clazz);
			}
		}
		return theme;
	}

	protected CustomizedTheme loadChosenTheme(
			Class<? extends CustomizedTheme> clazz) {
		// Subclasses must override this; the base class throws for every class.
		throw new RuntimeException("not yet implement");
	}

	/**
	 * Gets the choosen theme context.
	 * 
	 * @return the choosen theme context
	 * @throws PackageManager.NameNotFoundException
	 *             the name not found exception
	 */

	public Context getChoosenThemeContext() throws PackageManager.NameNotFoundException {
		Context themeContext = ThemeFactory.genContextForPackage(mContext,
				mChosenTheme.packageName);
		return themeContext;
	}

	/**
	 * Gets the chosen theme info.
	 * 
	 * @return the chosen theme info
	 */
	public ThemeInfo getChosenThemeInfo() {
		return mChosenTheme;
	}

	/**
	 * Gets the theme item info.
	 * 
	 * @return the theme item info
	 */
	public HashMap<String, ItemInfo> getThemeItemInfo() {
		// The map is built once and reused until setChosenTheme sets needReload.
		if (itemInfos == null || needReload) {
			itemInfos = factory.getThemeList(mContext, mChosenTheme.packageName, mChosenTheme.fileName);
			needReload = false;
		}
		return itemInfos;
	}

	/**
	 * Gets the context.
	 * 
	 * @return the context
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Check new themes. scan and update the theme_default database
	 */
	public boolean checkNewThemes() {
		// The count is reset so getNewThemes reports only the packages found by this scan.
		newPackageCount = 0;

		Intent intent = new Intent(mAction);
		intent.addCategory(mCategory);
		final List<ResolveInfo> resolveInfos = mContext.getPackageManager()
				.queryIntentActivities(intent, PackageManager.GET_SIGNATURES);

		boolean newPack = false;

		// scan for valid themes
		for (int i = 0; i < resolveInfos.size(); i++) {
			ActivityInfo currentActivity = resolveInfos.get(i).activityInfo;

			String packageName = currentActivity.packageName;

			// Packages already in the list are skipped, so repeated scans do not add duplicate
			// entries.
			boolean isOldPackage = isOldPackage(packageName);
			if (!isOldPackage) {
				// In plugin mode the app's own package carries built-in themes. They are added
				// without the new mark and do not count against MAX.
				if (hasPluginThemes && packageName.equals(mContext.getPackageName())) {
					addTheme(packageName);
				} else {
					// At most MAX (8) new packages are taken per scan. Later matches are not yet
					// in the list, so the next scan picks them up.
					if (newPackageCount >= MAX) {
						break;
					}
					newPackageName[newPackageCount] = packageName;
					newPackageCount++;
					addTheme(packageName, true);
					newPack = true;
				}
			}
		}

		return newPack;
	}

	/**
	 * Gets the chosen theme package name.
	 * 
	 * @return the chosen theme package name
	 */
	public String getChosenThemePackageName() {
		return mChosenTheme.packageName;
	}

	/**
	 * Check themes changed.
	 */
	public void checkThemesChanged() {
		Intent intent = new Intent(mAction);
		intent.addCategory(mCategory);
		final List<ResolveInfo> resolveInfos = mContext.getPackageManager()
				.queryIntentActivities(intent, PackageManager.GET_SIGNATURES);
		ArrayList<String> packageNames = new ArrayList<String>();
		for (ResolveInfo e : resolveInfos) {
			packageNames.add(e.activityInfo.packageName);
		}
		// This loops over a copy because removeTheme changes mThemeInfoList.
		ArrayList<ThemeInfo> themeList = (ArrayList<ThemeInfo>) mThemeInfoList
				.clone();
		for (ThemeInfo l : themeList) {
			if (!packageNames.contains(l.packageName)) {
				// A theme whose package no longer answers the intent is kept while it is in use,
				// and still gets the version check below.
				if (!l.inUse) {
					removeTheme(l.packageName);
					continue; // remove a theme, skip update
				}
			}
			ThemeInfo ti = factory.getThemeInfoDetails(l);
			// Only a higher version rewrites the database row. The in-memory entry keeps its old
			// values.
			if (ti.version > l.version) {
				updateThemeList(ti);
			}
		}
	}

	/**
	 * Checks if is old package.
	 * 
	 * @param packageName
	 *            the package name
	 * @return true, if is old package
	 */
	private boolean isOldPackage(String packageName) {
		boolean isOldPackage = false;

		// is old package
		for (int j = 0; j < mThemeInfoList.size(); j++) {

			String pack = mThemeInfoList.get(j).packageName;
			if (packageName.equals(pack)) {
				isOldPackage = true;
				break;
			}
		}
		return isOldPackage;
	}

	/**
	 * Update theme_default package list.
	 * 
	 * @param ti
	 *            the updated theme info
	 */
	private void updateThemeList(ThemeInfo ti) {
		for (ThemeInfo l : mThemeInfoList) {
			if (l.packageName.equals(ti.packageName)
					&& l.fileName.equals(ti.fileName)) {
				mHelper.insertOrUpdateTheme(ti);
				break;
			}
		}
	}

	/**
	 * Gets the new themes.
	 * 
	 * @return the new themes
	 */
	public ArrayList<ThemeInfo> getNewThemes() {
		ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
		int size = 0;

		if (newPackageCount > 0) {
			// A single package takes this early return.
			if (newPackageCount < 2) {
				list = ThemeFactory.getThemeInfo(mContext, newPackageName[0]);
				newPackageCount = size;
				return list;
			} else {
				for (int i = 0; i < newPackageCount; i++) {
					ArrayList<ThemeInfo> l = ThemeFactory.getThemeInfo(
							mContext, newPackageName[i]);
					for (ThemeInfo li : l) {
						list.add(li);
					}
				}
			}
		}

		// size is always 0 here, so a second call returns an empty list until checkNewThemes runs
		// again.
		newPackageCount = size;

		return list;
	}

	/**
	 * Checks if is chosen theme changed.
	 * 
	 * @param info
	 *            the info
	 * @return true, if is chosen theme changed
	 */
	private boolean isChosenThemeChanged(ThemeInfo info) {
		return (info == null || !info.packageName
				.equals(mChosenTheme.packageName) || !info.fileName
					.equals(mChosenTheme.fileName));
	}

	/**
	 * Scan theme list.
	 * 
	 * @return the arraylist< themeinfo>
	 */
	public ArrayList<ThemeInfo> getThemeList() {
		// New packages are added first, so fresh entries also go through the change and version
		// check.
		checkNewThemes();
		checkThemesChanged();
		return mThemeInfoList;
	}

	/**
	 * call it when system low memory to let themeManager to release the resource.
	 */
	public void onLowMemory() {
		mThemeList.clear();
	}

	/**
	 * Adds the theme. a util for init new theme.
	 * 
	 * @param packageName
	 *            the package name
	 * @param markNew
	 *            the is new
	 */
	void addTheme(String packageName, boolean markNew) {
		ArrayList<ThemeInfo> list = ThemeFactory.getThemeInfo(mContext, packageName);
		for (ThemeInfo li : list) {
			// In plugin mode, the own-package entry whose file name equals defaultThemeName
			// becomes both default and chosen, and is marked in use.
			if (hasPluginThemes && packageName.equals(mContext.getPackageName()) && li.fileName.equals(defaultThemeName)) {
				li.inUse = true;
				mDefaultTheme = li;
				mChosenTheme = li; //Bug here, must check if other theme is inUse also
			}
			li.isNew = markNew;
			mThemeInfoList.add(li);
			mHelper.insertOrUpdateTheme(li);
		}
	}

	void addTheme(String packageName) {
		addTheme(packageName, false);
	}

	/**
	 * Sets the chosen theme.
	 * 
	 * @param info
	 *            the info
	 * @return true, if successful
	 */
	public boolean setChosenTheme(ThemeInfo info) {
		boolean result = false;

		// Nothing happens when info has the same package and file name as the current choice.
		if (isChosenThemeChanged(info)) {
			if (!hasPluginThemes) {
				if (info.equals(mDefaultTheme)) {
					mUsingTheme = false;
					mChosenTheme = mDefaultTheme;
					mHelper.unuseTheme();
				} else {
					mUsingTheme = true;
					mChosenTheme = info;
					mHelper.changeThemeUseState(info);
				}
			} else {
				mUsingTheme = true;
				mChosenTheme = info;
				mHelper.changeThemeUseState(info);
			}

			result = true;
			needReload = true;
			// Clears the loaded themes so the next getChosenTheme loads the new choice.
			onLowMemory();
		}
		return result;
	}

	/**
	 * Removes the theme.
	 * 
	 * @param packageName
	 *            the package name
	 */
	public void removeTheme(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			// Without plugin themes, entries of the app's own default package are never removed.
			if (hasPluginThemes || !packageName.equals(mDefaultTheme.packageName)) {
				ArrayList<ThemeInfo> themeList = (ArrayList<ThemeInfo>) mThemeInfoList.clone();

				for (ThemeInfo l : themeList) {
					if (l.packageName.equals(packageName)) {
						// Removing the chosen theme falls back to the default. In plugin mode
						// mUsingTheme stays true, because the default there is itself a plugin
						// entry.
						if (mChosenTheme.equals(l)) {
							mChosenTheme = mDefaultTheme;
							if (!hasPluginThemes)
								mUsingTheme = false;
							onLowMemory();
						}
						mThemeInfoList.remove(l);
						mHelper.removeTheme(l);
					}
				}
			}
		}
	}

	/**
	 * Checks if is using theme.
	 * 
	 * @return true, if is using theme
	 */
	public boolean isUsingTheme() {
		return mUsingTheme;
	}

	public boolean checkChosenPackageInstalled() {
		boolean isInstalled;
		try {
			final PackageInfo pkg = mContext.getPackageManager()
					.getPackageInfo(mChosenTheme.packageName, 0);
			isInstalled = (pkg != null);
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		if (!isInstalled) {
			// This has a side effect: the missing package's entries leave both the list and the
			// database.
			removeTheme(mChosenTheme.packageName);
		}
		return isInstalled;
	}
}
