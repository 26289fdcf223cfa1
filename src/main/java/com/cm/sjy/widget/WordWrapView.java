/*
 * Arranges child views left to right and starts a new row whenever the next one would pass the
 * view's width, like words in a paragraph. onMeasure pads each child, measures it at its natural
 * size, counts the rows to get the height, and attaches the item click handlers. onLayout repeats
 * the same row walk with those measured sizes to place each child. A child wider than a whole row
 * gets the full width, and a TextView one has its text cut short with "...".
 */
package com.cm.sjy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 每行横向排满，一共横向几行
 *
 */
public class WordWrapView extends ViewGroup
{
	//上下内边距
	private int PADDING_VERTICAL = 10;
	//右内边距
	private static final int PADDING_HOR = 10;
	//横向view之间间距
	private int TEXT_MARGIN_HOR = 20;
	//纵向view之间间距
	private int TEXT_MARGIN_VERTICAL = 20;
	//有时候需要调整左边padding
	private int padding_left = 10;
	//超宽文字截断后保留的字符数
	private int num = 0;
	//有时候需要调整一行最多max个
	private int oneLineMaxItem = -1;
	//一个对象基础宽度，一行最多max个对象设置时比较有用
	private int oneItemBaseWidth = 0;

	public WordWrapView(Context context)
	{
		super(context);
	}

	public WordWrapView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	public WordWrapView(Context context, AttributeSet attr, int defaultStyle)
	{
		super(context, attr, defaultStyle);
	}

	/**
	 * 设置左边距，默认10
	 */
	public void setPadding_left(int padding_left)
	{
		this.padding_left = padding_left;
	}

	/**
	 * 设置元素横向间距
	 */
	public void setTextMarginHor(int textMarginHor)
	{
		TEXT_MARGIN_HOR = textMarginHor;
	}

	/**
	 * 设置元素纵向间距
	 */
	public void setTextMarginVer(int textMarginVer)
	{
		TEXT_MARGIN_VERTICAL = textMarginVer;
	}
	
	public void setPaddingVer(int paddingVer)
	{
		this.PADDING_VERTICAL = paddingVer;
	}
	
	/**
	 * 设置最多一行几个以及元素基础宽度
	 */
	public void setInfos(int num,int baseW)
	{
		this.oneLineMaxItem = num;
		this.oneItemBaseWidth = baseW;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int childCount = getChildCount();
		int row = 1;
		int width = r - l;
		int childLeft = 0, childTop;
		for (int i = 0; i < childCount; i++)
		{
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// childLeft tracks the right edge of the current child, and the child is later laid
			// out ending there.
			childLeft += cw + (i == 0 ? 0 : TEXT_MARGIN_HOR);
			if (childLeft > width)
			{
				if (i != 0)
				{
					++row;
					childLeft = cw;
				}
				if (childLeft > width)
				{
					//child是textview设置text
					if (child instanceof TextView)
					{
						TextView textView = (TextView) child;
						if(num == 0)
						{
							// Computed once from the first overflowing TextView and reused for
							// later ones; e.g. 30 chars, cw 600, width 300 gives 30*300/600-1 = 14
							// chars.
							num = (textView.getText().toString().length() * width / cw) -1;
						}
						String text = textView.getText().toString();
						textView.setText(text.substring(0, Math.max(0, Math.min(num, text.length()))) + "...");
					}
					childLeft = width;
					cw = width;
				}
			}
			// Row bottom from this child's height, assuming equal heights; ch 40, margin 20, row 2
			// gives top 80, bottom 120.
			childTop = (ch + TEXT_MARGIN_VERTICAL)* row;
			child.layout(childLeft - cw, childTop - ch, childLeft, childTop);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// -1 means no per-row limit was set via setInfos; e.g. width 720, base 200, 3 items gives
		// a margin of 60.
		if(oneLineMaxItem != -1 && oneLineMaxItem != 1)
		{
			int oneItemWidth = oneItemBaseWidth;
			// Spreads the leftover width evenly between oneLineMaxItem items. Skipped when it is 1,
			// as the divisor would be zero.
			TEXT_MARGIN_HOR = (width - oneItemWidth*oneLineMaxItem)/(oneLineMaxItem-1);
		}
		
		int childCount = getChildCount();
		int row = 1, height = 0;
		int childLeft = 0;
		for (int i = 0; i < childCount; i++)
		{
			View child = getChildAt(i);
			// The tag holds the child's index, which the click handler reads back.
			child.setTag(i);
			child.setPadding(padding_left, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
			// Zero specs are UNSPECIFIED, so the child takes its natural size whatever this view's
			// width.
			child.measure(0, 0);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			childLeft += cw + (i == 0 ? 0 : TEXT_MARGIN_HOR);
			if (childLeft > width && i != 0)
			{
				++row;
				childLeft = cw;
			}
			
			//item点击事件
			if (onClickListener != null) {
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickListener.item(v, (Integer) v.getTag());
					}
				});
			}
			
			height = (ch + TEXT_MARGIN_VERTICAL) * row;
		}

		// Adds one more vertical margin below the last row.
		setMeasuredDimension(width, height + TEXT_MARGIN_VERTICAL);
	}

	public OnClickItemListener onClickListener;

	/**
	 * Handlers are attached only during onMeasure, so a listener set afterwards takes effect on
	 * the next measure pass.
	 */
	public void setOnClickListener(OnClickItemListener l) {
		onClickListener = l;
	}

	public interface OnClickItemListener {
		public void item(View view, int index);
	}
}
