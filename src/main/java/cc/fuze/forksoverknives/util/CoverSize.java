/*
 * Cover image sizes a recipe can be asked for when building its cover URL.
 */
package cc.fuze.forksoverknives.util;

public enum CoverSize {
	SMALL,
	MEDIUM,
	LARGE
}
