package com.mivavan.common.theme.model;

/**
 * One item of a theme file. value holds a literal (a colour "#..", "@null", a number, a size, a
 * string or a font asset path); when it is null, name is the resource of that name in the theme
 * package.
 */
public class ItemInfo {
	public String name;
	public String value;

	@Override
	public String toString() {
		// A literal wins over a resource name when the item has both.
		return value != null ? value : name;
	}
}
