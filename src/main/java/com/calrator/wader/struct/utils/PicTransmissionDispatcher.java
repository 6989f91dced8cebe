/*
 * Fills the Bitmap fields of BaseBean objects from LocalMemoryCache files or by downloading them.
 * dispatches runs analysis on one bean while a TaskObject keeps running, and analysis finds
 * picture fields by their BitMaP suffix. dispatch takes a bean or a List of beans plus explicit
 * attribute names. Both recurse into nested beans and store pictures with
 * setPicBitmapByPicParamName. The listener, task and result fields are instance state that each
 * call overwrites.
 */
package com.calrator.wader.struct.utils;

import android.graphics.Bitmap;
import android.os.Handler;

import com.calrator.wader.struct.bean.BaseBean;
import com.calrator.wader.struct.threadpool.TaskObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

public class PicTransmissionDispatcher {

	/**
	 * Receives message 1000 after each picture field that analysis handles; it may be null.
	 */
	private Handler listener;
	/**
	 * analysis checks this before each field, and any state other than TASK_STATE_RUNNING stops
	 * the walk.
	 */
	private TaskObject task;
	private LocalMemoryCache lmc;
	/**
	 * Last LocalMemoryCache.save result: "ok", a folder path, or null when save threw.
	 */
	String result;

	public PicTransmissionDispatcher() {
		lmc = new LocalMemoryCache();
		result = null;
	}

	/**
	 * 分析预存未处理的Bean对象内的属性并且进行处理，如果是Bean继续分析，如果是Bitmap则通过属性名找到图片地址
	 * 并且保存到SDCard上，转为Bitmap对象设定进Bean对象中
	 * 
	 * @param task
	 *            线程任务
	 * @param sourceObj
	 *            传入需要检测的Object对象
	 * @param lis
	 *            Handler消息
	 * @return 返回被分析过的Object对象
	 */

	public Object dispatches(TaskObject task, Object sourceObj, Handler lis) {
		// analysis reads task on its first field, so these assignments must come first.
		this.listener = lis;
		this.task = task;
		Object objc = null;
		try {
			// sourceObj must be a BaseBean. A cast failure or any exception from analysis is
			// printed, and null is returned.
			objc = analysis((BaseBean) sourceObj);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return objc;

	}

	/**
	 * 分发并处理图片资源信息
	 * 
	 * @param sourceObj
	 *            传入检测的Object集合(此集合类型说明要处理的对象不是Bean对象就是Bean的集合对象)
	 * @param picParam
	 *            传入要解析图片的参数
	 * @return 返回保存好本地图片地址和Bitmap对象的List集合或者Bean对象
	 */
	public Object dispatch(Object sourceObj, String... picParam) {
		// A List is treated as a list of BaseBean; each element is filled in place, and the same
		// list object is returned.
		if (sourceObj instanceof List) {
			List<BaseBean> collectObj = (List<BaseBean>) sourceObj;
			for (int i = 0; i < collectObj.size(); i++) {
				BaseBean bean = collectObj.get(i);
				transmitObject(bean, picParam);
			}
			return sourceObj;
		} else {
			BaseBean bean = (BaseBean) sourceObj;
			transmitObject(bean, picParam);
			return sourceObj;
		}
	}


	private void transmitObject(BaseBean bean, String... picParam) {
		// Only fields declared on the bean's own class are examined, not inherited ones. A field
		// is followed as a nested bean only when its type is exactly the bean's class.
		Field[] fields = bean.getClass().getDeclaredFields();
		for (int k = 0; k < fields.length; k++) {
			Type type = fields[k].getGenericType();
			try {
				fields[k].setAccessible(true);
				if (type.toString().equals(bean.getClass().toString())) {
					BaseBean subBean = (BaseBean) fields[k].get(bean);
					if (subBean != null) {
						try {
							fields[k].setAccessible(true);
							dispatch(subBean, picParam);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// For each named attribute with a non-empty URL, save runs first. "ok" means the bean
		// already holds the cached Bitmap, and any other non-null result is the folder readImage
		// downloads into.
		if (bean.hasPic()) {
			for (int j = 0; j < picParam.length; j++) {
				String picPath = bean.getPicUrlByName(picParam[j]);
				if (picPath == null || picPath.equals(""))
					continue;
				result = null;
				try {
					result = lmc.save(bean, picParam[j]);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				if (result != null && !result.equals("ok")) {
					Bitmap bitmap = null;
					try {
						// If the download fails, the attribute ends up null: readImage returns
						// null or throws, and both paths then set null.
						bitmap = LocalMemoryCache.readImage(result, picPath);
						bean.setPicBitmapByPicParamName(picParam[j], bitmap);
					} catch (Exception e) {
						e.printStackTrace();
						bitmap = null;
						bean.setPicBitmapByPicParamName(picParam[j], bitmap);
					}
				} else
					bean.getPicBitmapByPicParamName(picParam[j]);
			}
		}
	}

	/**
	 * 分析预存未处理的Bean对象内的属性并且进行处理，如果是Bean继续分析，如果是Bitmap则通过属性名找到图片地址
	 * 并且保存到SDCard上，转为Bitmap对象设定进Bean对象中
	 * 
	 * @param node
	 *            需要分析的对象
	 * @return 返回被分析过的Object对象
	 * @throws IllegalAccessException
	 *             捕捉非法访问异常
	 * @throws InstantiationException
	 *             捕捉实例化Bean时候的异常
	 */
	@SuppressWarnings({ "unchecked" })
	public Object analysis(BaseBean node) throws InstantiationException,
			IllegalAccessException {
		// If the task stops, this call returns null. Nested calls return values that are ignored,
		// so only a stop at the top level gives the caller null.
		Field[] fields = node.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			// 任务不在运行时停止分析
			if (task.getTaskState() != TaskObject.TASK_STATE_RUNNING) {
				node = null;
				break;
			}
			Class<?> type = fields[i].getType();
			String fieldName = fields[i].getName();
			int fieldLength = fieldName.length();
			// List fields are read through getFieldByName, and only their BaseBean elements are
			// analysed; null lists are skipped.
			if (type.getName().equals("java.util.List")) {
				List<?> sub = (List<?>) node.getFieldByName(fieldName);
				for (int j = 0; sub != null && j < sub.size(); j++) {
					Object o = sub.get(j);
					if (o instanceof BaseBean)
						analysis((BaseBean) o);
				}
			}
			// primitive fields have no package
			if (type.getPackage() != null && (type.getPackage().getName()).startsWith("com.dorrarex")) {
				// A field whose type's package name starts with the com.dorrarex prefix is taken
				// as a nested bean and analysed.
				BaseBean bean = (BaseBean) node.getFieldByName(fieldName);
				analysis(bean);
			}
			if (type.getName().equals("android.graphics.Bitmap")) {
				// Strips the six-character suffix, so avatarBitMaP gives avatar. Math.max keeps
				// substring valid for short names, and the suffix test below decides whether the
				// name is used.
				String picFieldName = fieldName.substring(0,
						Math.max(0, fieldName.length() - 6));
				if (node.hasPic()
						&& fieldName.length() > 6
						&& fieldName.substring(fieldLength - 6, fieldLength)
								.equals("BitMaP")) // 属性名以BitMaP结尾
				{
					// Same save-then-download sequence as transmitObject. An "ok" or null result
					// leaves the field as save left it, and on an exception any Bitmap already
					// obtained is recycled before the attribute is set to null.
					result = null;
					try {
						result = lmc.save(node, picFieldName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Bitmap bitmap = null;
					String picPath = node.getPicUrlByName(picFieldName);
					if (result != null && !result.equals("ok")) {
						try {
							bitmap = LocalMemoryCache.readImage(result, picPath);
							node.setPicBitmapByPicParamName(picFieldName, bitmap);
						} catch (Exception e) {
							if (bitmap != null)
								bitmap.recycle();
							bitmap = null;
							node.setPicBitmapByPicParamName(picFieldName, bitmap);
						}
					}
					// obtainMessage(1000) sets what to 1000. It is sent after each handled picture
					// field, whether or not the picture loaded.
					if (listener != null) {
						listener.sendMessage(listener.obtainMessage(1000));
					}
				}
			}
		}
		return node;
	}
}
