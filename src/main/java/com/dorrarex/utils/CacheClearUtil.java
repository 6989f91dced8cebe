/*
 * Walks a directory tree and deletes files ending in .jpgh whose last-modified time is older than
 * ProjectInfo.CACHE_CLEAR_DURATION before now. Directories themselves are always kept.
 */
package com.dorrarex.utils;

import com.calrator.wader.struct.ProjectInfo;

import java.io.File;

/**
 * 图片缓存清理：删除超过 ProjectInfo.CACHE_CLEAR_DURATION 未使用的缓存图片
 */
public class CacheClearUtil {

	public static void clearExpiredCache(String path) {
		// The cutoff is computed again on each recursive call, so deep trees use slightly later
		// cutoffs.
		long expiredBefore = System.currentTimeMillis()
				- ProjectInfo.CACHE_CLEAR_DURATION;
		File[] files = new File(path).listFiles();
		// listFiles returns null for a missing path or for a non-directory, and then nothing
		// happens.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clearExpiredCache(file.getPath());
			} else if (file.getName().endsWith(".jpgh")
					&& file.lastModified() < expiredBefore) {
				file.delete();
			}
		}
	}
}
