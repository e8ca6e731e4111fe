/*
 * Four distinct int codes that name which left and right edges limit sliding through images.
 */
package cn.com.lordelor.hongdou.constant;

/**
 * 图片左右滑动边界
 * 
 */
public class SlideLimit {
	public static final int LIMIT_RIGHT = 0;
	public static final int LIMIT_LEFT = 1;
	public static final int LIMIT_NONE = 2;
	public static final int LIMIT_ALL = 3;
}
