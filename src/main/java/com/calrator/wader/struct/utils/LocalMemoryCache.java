/*
 * Caches bean pictures as files under ProjectInfo.CACHE_PATH, one subdirectory per picture
 * attribute, each named by the MD5 of the picture URL plus the five-character .jpgh extension. On
 * a hit, save decodes the cached file into the bean and returns "ok". On a miss it returns the
 * subdirectory path, which the caller passes to readImage; readImage downloads through getImage,
 * writes the JPEG there and returns the Bitmap.
 */
package com.calrator.wader.struct.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.calrator.util.MD5Util;
import com.calrator.wader.struct.ProjectInfo;
import com.calrator.wader.struct.bean.BaseBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class LocalMemoryCache {

	/**
	 * Cache root; every save builds saveAddress/attrName from it.
	 */
	private String saveAddress = ProjectInfo.CACHE_PATH;


	/**
	 * 把Bitmap对象存储在SDCard中
	 * 
	 * @param baseBean
	 *            要存储的Bean的对象
	 * @param attrName
	 *            要存储的属性名
	 * @return "ok"代表已将缓存的图片转为Bitmap对象存在此对象内
	 *         返回其他的则为图片应存储到的目录地址
	 * @throws IllegalAccessException
	 *             捕获访问此方法权限拒绝时候异常
	 * @throws IOException
	 *             捕获输入输出流异常
	 * @throws IllegalArgumentException
	 *             捕获泛型时候其处理锁检测的异常
	 */
	public String save(BaseBean baseBean, String attrName)
			throws IOException, IllegalArgumentException,
			IllegalAccessException {
		File saveAdd = new File(saveAddress);
		// 如果在sd卡里没有此目录就在sd卡内创建一个新的目录
		if (!saveAdd.exists())
			saveAdd.mkdir();
		// Each attribute has its own folder, so the same URL under two attribute names is cached
		// twice.
		File picPackage = new File(saveAddress + "/" + attrName);
		// 如果保存图片的子目录不存在就创建一个新的子目录
		if (!picPackage.exists()) {
			picPackage.mkdirs();
		}
		// 获得子目录下的所有文件
		File[] pictures = picPackage.listFiles();
		// 获得的需要存储的属性的值
		String picName = "";
		try {
			// If the lookup throws, the error is printed, picName stays "", and the scan below
			// still runs.
			picName = baseBean.getPicUrlByName(attrName);
		} catch (Exception e1) {
			System.out
					.println("================Reflect Exception================");
			e1.printStackTrace();
		}
		if (pictures != null && pictures.length > 0) {
			// 循环查找子目录内相同属性的图片文件
			for (int j = 0; j < pictures.length; j++) {
				// Dropping the last five characters (the .jpgh that readImage appends) leaves the
				// MD5 part, so a match means the file came from the same URL.
				String picFileName = pictures[j].getName();
				String oldPicFileName = MD5Util.parseToMD5(picName);
				// 判断子目录里的文件是否是这份属性的图片
				if (oldPicFileName.equals(picFileName.substring(0,
						picFileName.length() - 5))) {
					// On a hit, the file's modification time is set to now and the decoded Bitmap
					// is stored on the bean; decodeFile gives null for an undecodable file.
					File file = new File(pictures[j].getAbsolutePath());
					// 把得到的文件的修改时间设置为当前时间
					file.setLastModified(System.currentTimeMillis());
					// 重新设置对象内的属性的Bitmap对象
					baseBean.setPicBitmapByPicParamName(attrName,
							BitmapFactory.decodeFile(pictures[j]
									.getAbsolutePath()));
					return "ok";
				}
			}
		}
		// A miss returns the folder where readImage should write the downloaded picture.
		return saveAddress + "/" + attrName;
	}
	
	/**
	 * 从Url地址中转换成Bitmap对象存储在SDCard中
	 * 
	 * @param picBitmapAddress
	 *            Bitmap对象的存储地址
	 * @param picName
	 *            Bitmap对象的链接地址
	 * @return 返回下载缓存在SDCard内的Bitmap对象
	 * @throws Exception
	 *             捕获在对此Bitmap对象创建输入输出流时候的异常情况
	 * @throws FileNotFoundException
	 *             捕获读取网络文件时候的异常情况
	 * @throws IllegalAccessException
	 *             捕获访问此方法的权限拒绝异常情况
	 * @throws IllegalArgumentException
	 *             捕获获得泛型时方法内的锁检测异常情况
	 */
	public static Bitmap readImage(String picBitmapAddress, String picName)
			throws IllegalArgumentException, FileNotFoundException,
			IllegalAccessException, Exception {
		// 获得通过picName地址下载的图片
		Bitmap picBitmap = getImage(picName);
		// 下载失败时不写缓存文件，下次仍会重新下载
		if (picBitmap == null)
			return null;
		// 通过存储地址和获取图片的URL地址的MD5值命名的图片文件
		File picFile = new File(picBitmapAddress + "/"
				+ MD5Util.parseToMD5(picName) + ".jpgh");
		// createNewFile returns false for an existing file, and its IOException is only logged.
		// Either way the FileOutputStream below truncates the file or throws FileNotFoundException
		// to the caller.
		try {
			// 创建一个新的文件
			picFile.createNewFile();
		} catch (IOException e) {
			// 如果创建失败则说明没有Sd卡
			Log.e("LocalMemoryCache", "no sd card");
		}
		// The file always holds JPEG data at quality 100, whatever its extension.
		FileOutputStream fos = new FileOutputStream(picFile);
		// 将Bitmap对象压缩成JPEG格式
		picBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		// The stream is closed in finally even if flush fails, and a close failure propagates as
		// IOException.
		try {
			// 刷新这个输出流
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 关闭此输出流
			fos.close();
		}
		// Returns the downloaded Bitmap itself, not a copy read back from disk.
		return picBitmap;
	}
	
	/**
	 * 通过url获取Bitmap对象，可以通过网络或者本地的方式进行获取
	 * 
	 * @param picStringUrl
	 *            获取Bitmap对象的URL链接地址
	 * @return 返回获得的Bitmap对象
	 */
	private static Bitmap getImage(String picStringUrl) {
		URLConnection c;
		URL imageUrl;
		Bitmap bitmap = null;
		// A null or empty URL returns null without any network access, so readImage returns null
		// and writes no file.
		if (picStringUrl == null || picStringUrl.equals("")) {
			Log.d("LocalMemoryCache", "getImage fail, url is: " + picStringUrl);
			return bitmap;
		}
		try {
			// 通过picStringUrl创建一个新的URL到指定的资源
			imageUrl = new URL(picStringUrl);
			// 返回URLConnection通过URL引用远程对象的实例
			c = imageUrl.openConnection();
			if (null == c) {
				Log.d("LocalMemoryCache", "getImage fail because of bad url");
				return bitmap;
			}
			// 把得到的连接转换成一个Bitmap对象
			InputStream in = c.getInputStream();
			// decodeStream gives null for non-image data. URL and IO errors are printed and also
			// yield null, so callers only ever see a null Bitmap from this method.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
