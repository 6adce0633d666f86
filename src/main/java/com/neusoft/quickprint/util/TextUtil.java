/*
 * Lays out plain text for printing on the chosen paper size. GetTextIfon breaks a string into
 * lines that fit the paper width minus margins, and counts them. getPageNum turns that count into
 * pages. createBitmap paints one page of lines onto a white bitmap. Paper size, orientation, text
 * size and the shared Paint are fixed once in the constructor. getPageNum must run before
 * createBitmap, because it sets the lines-per-page value, which is 0 until then. Lines not drawn
 * stay available through getSubString and can be passed back to createBitmap for the next page.
 */
package com.neusoft.quickprint.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.neusoft.quickprint.cnst.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字处理类
 * 功能描述：把所有的文字转为Bitmap，分页存取；辅助设置区域
 */
public class TextUtil {

	/**
	 * Next drawing position; each createBitmap call resets it to a margin of one eleventh of the
	 * paper width and height.
	 */
	private float mTextPosx = 0, mTextPosy = 0;

	/**
	 * mPageLineNum stays 0 until getPageNum runs; mFontHeight only serves to derive it.
	 */
	private int mFontHeight = 0, mPageLineNum = 0;

	// 存放分屏后的文字缓存
	private List<String> buff = null;
	// 画笔
	private Paint mPaint = null;

	private int textSize;

	// 画纸高度(pt)
	private float paperBgHeight;
	// 画纸宽度(pt)
	private float paperBgWidth;
	// 文字大小类型
	private int textSizeKind;
	// 是否显示完所有文字
	private boolean isShow;
	// 纸张类型
	private int paperType;
	// 显示方向
	private int orientation;
	// 总和的行数
	private int mRealLine = 0;

	private Paint.FontMetrics fm;

	public TextUtil(int mPaperType ,int mOrientation , int mTextSizeKind) {
		mPaint = new Paint();
		paperType = mPaperType;
		orientation = mOrientation;
		textSizeKind = mTextSizeKind;
		init();
	}

	private void init() {

		getTextSize(textSizeKind);
		getWidthAndHeight(paperType);

		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(textSize);
		fm = mPaint.getFontMetrics();
	}

	/**
	 * 功能描述：生成Bitmap
	 *
	 * @param texts   用户输入的文字
	 * @param pageNum 页号
	 * @return 画了此页文字的Bitmap
	 */
	public Bitmap createBitmap(List<String> texts, int pageNum) {
		Bitmap output = Bitmap.createBitmap((int) paperBgWidth,
				(int) paperBgHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);
		canvas.drawColor(Color.WHITE);

		// The line advance here is descent minus ascent plus leading, which is not the height
		// getPageNum divides by (descent minus top plus 2, rounded up).
		float row = fm.descent - fm.ascent;

		mTextPosx = paperBgWidth / 11;
		mTextPosy = paperBgHeight / 11;

		// 如果获取到的字符串长度小于每页的行数，省略分页
		if (texts.size() <= mPageLineNum) {
			// All lines fit, so the page is marked finished; an empty list gives a blank page, and
			// null entries are skipped without advancing the line.
			isShow = true;
			for (String text : texts) {
				if (text != null) {
					canvas.drawText(text, mTextPosx, mTextPosy, mPaint);
					mTextPosy += row + fm.leading;
				}
			}

			return output;
		}

		// 超过行数则截取
		isShow = false;
		// A null entry still uses up one of the page's line slots but leaves no gap.
		for (int i = 0; i < mPageLineNum; i++) {
			// 获取mString
			String mString = texts.get(i);
			if (mString != null) {
				canvas.drawText(mString, mTextPosx, mTextPosy, mPaint);
				mTextPosy += row + fm.leading;
			}
		}
		// 排除第一页的多余文字
		buff = createSubText(texts);


		return output;
	}

	/**
	 * 返回是否显示完全的布尔值
	 *
	 * @return
	 */
	public boolean isShowFinish() {
		return isShow;
	}

	/**
	 * 返回排除第一页的剩余文字
	 *
	 * @return
	 */
	public List<String> getSubString() {
		return buff;
	}

	/**
	 * 功能描述：得到此TextContainer的页数
	 *
	 * @return
	 */
	public int getPageNum() {
		// 获取字体高度
		getFontHeight();

		// 获取每屏行数
		getPageLineNum();

		// Example: 45 wrapped lines at 40 lines per page gives ceil(1.125) = 2 pages. mRealLine is
		// only ever added to, so it counts lines from every GetTextIfon call on this instance.
		return (int) Math.ceil((double) mRealLine / (double) mPageLineNum);
	}

	/*
	 * 获取字体高度
	 */
	private void getFontHeight() {

		// top is negative, so descent - top is the full glyph box; descent 5 and top -20 give
		// ceil(25) + 2 = 27.
		mFontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);

	}

	/*
	 * 获取每一界面的行数
	 */
	private void getPageLineNum() {
		// Divides the whole paper height, not the area below the top margin; 800 / 27 gives 29
		// lines.
		mPageLineNum = (int) (paperBgHeight / mFontHeight);
	}

	public List<String> createSubText(List<String> texts) {
		List<String> subStrList = new ArrayList<String>();

		// Starts at the first index createBitmap left undrawn, and drops null entries.
		for (int j = mPageLineNum; j < texts.size(); j++) {
			// 获取mString
			String mString = texts.get(j);
			if (mString != null)
				subStrList.add(mString);
		}

		return subStrList;
	}

	/**
	 * 把输入文字按纸张宽度拆分成行
	 */
	public List<String> GetTextIfon(String mStrText) {

		List<String> mText = new ArrayList<String>();

		// Usable width after a margin of one eleventh on each side; a width of 550 leaves 550 -
		// 100 = 450.
		float outofEdge = paperBgWidth - paperBgWidth / 11 * 2; // 去除边框后剩下的宽度

		int w = 0, wStart = 0;

		// 获得字符串的长度
		int count = mStrText.length();

		for (int i = 0; i < count; i++) {
			char ch = mStrText.charAt(i);
			float[] temp_w = new float[1];
			// 获取当前字符的宽度
			mPaint.getTextWidths(String.valueOf(ch), temp_w);

			// 回车符换行
			if (ch == '\n') {
				// The newline itself goes into neither line, and a trailing newline adds no empty
				// last line.
				mRealLine++;
				mText.add(mStrText.substring(wStart, i));
				wStart = i + 1;
				w = 0;

			} else {
				// 获取整个字符串宽度
				w += (int) Math.ceil(temp_w[0]);

				// Each character width is rounded up before summing, so a line breaks a little
				// earlier than the exact width would.
				if (w > outofEdge) {
					// 超出宽度自动换行，当前字符放到下一行
					mRealLine++;
					mText.add(mStrText.substring(wStart, i));

					wStart = i;
					// Stepping i back makes the loop measure the same character again as the first
					// of the new line.
					i--;
					w = 0;
				} else {
					// 最后一行
					if (i == count - 1) {
						// Reached only when the last character did not overflow; an overflowing
						// last character lands here on its second pass.
						mRealLine++;
						mText.add(mStrText.substring(wStart, count));
					}
				}
			}
		}

		return mText;
	}

	/**
	 * 字体大小
	 */
	private void getTextSize(int size) {
		switch (size) {
			case 0:
				textSize = 16;
				break;
			case 1:
				textSize = 20;
				break;
			case 2:
				textSize = 24;
				break;
			default:
				textSize = 20;
				break;
		}
	}

	/**
	 * 功能描述：根据paper的不同类型设置画纸的宽度和高度
	 */
	private void getWidthAndHeight(int mPaperType) {
		// Unknown paper types fall back to A4; orientation 1 then swaps width and height.
		switch (mPaperType) {
			case 0:
				paperBgWidth = Const.A4_72_W;
				paperBgHeight = Const.A4_72_H;
				break;

			case 1:
				paperBgWidth = Const.A5_72_W;
				paperBgHeight = Const.A5_72_H;
				break;

			case 2:
				paperBgWidth = Const.A3_72_W;
				paperBgHeight = Const.A3_72_H;
				break;

			case 3:
				paperBgWidth = Const.B4_72_W;
				paperBgHeight = Const.B4_72_H;
				break;

			case 4:
				paperBgWidth = Const.B5_72_W;
				paperBgHeight = Const.B5_72_H;
				break;

			case 5:
				paperBgWidth = Const.HALFLETTER_72_W;
				paperBgHeight = Const.HALFLETTER_72_H;
				break;

			case 6:
				paperBgWidth = Const.LETTER_72_W;
				paperBgHeight = Const.LETTER_72_H;
				break;

			case 7:
				paperBgWidth = Const.DLT_72_W;
				paperBgHeight = Const.DLT_72_H;
				break;

			case 8:
				paperBgWidth = Const.LEGAL_72_W;
				paperBgHeight = Const.LEGAL_72_H;
				break;
			default:
				paperBgWidth = Const.A4_72_W;
				paperBgHeight = Const.A4_72_H;
				break;
		}
		// 横向时交换宽高
		if (orientation == 1) {
			float temp = paperBgWidth;
			paperBgWidth = paperBgHeight;
			paperBgHeight = temp;
		}
	}

}
