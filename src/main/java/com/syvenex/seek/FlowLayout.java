/*
 * Wraps child views into rows. onMeasure measures each visible child and packs it into Line
 * objects until a row's width runs out, and it stops once maxLines rows are filled. onLayout then
 * stacks the stored Lines from top to bottom. Each Line keeps its views, their summed width and
 * the tallest height, and layoutViews places them left to right, centred vertically. lines,
 * currentLine and lineWidth are shared by onMeasure, reset and nextLine, so onLayout places
 * whatever the latest measure pass built.
 */
package com.syvenex.seek;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局.
 */
public class FlowLayout extends ViewGroup {

    private int horizontalSpacing = 20; // 水平间隙
    private int verticalSpacing = 20; // 垂直间隙

    /**
     * While this is true, onLayout places children only when changed is true. After the first such
     * pass it is false, and every later onLayout places them.
     */
    boolean needsLayout = true; // 是否需要重绘
    /**
     * Running width of the open row during onMeasure. It counts each placed child plus one
     * horizontalSpacing after it, and it returns to 0 for every new row.
     */
    private int lineWidth = 0; // 每行的宽度
    
    private final List<Line> lines = new ArrayList<Line>();
    private Line currentLine = null; // 当前行

    private int maxLines = Integer.MAX_VALUE; // 最大行数

    public FlowLayout(Context context) {
        super(context);
    }

    /**
     * A new value posts requestLayout to the view's message queue, so rows are rebuilt on the next
     * measure. Passing the current value does nothing; the other two setters follow the same
     * pattern.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        if (this.horizontalSpacing != horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    public void setVerticalSpacing(int verticalSpacing) {
        if (this.verticalSpacing != verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * nextLine compares lines.size() against this limit. For example, with 1 only the first row is
     * ever kept.
     */
    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // widthSize and heightSize are the space inside the padding, and rows are packed against
        // widthSize.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight()
                - getPaddingLeft();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
                - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        reset();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // An EXACTLY parent size reaches the children as AT_MOST, so a child may measure
                // narrower than the full inner width instead of being forced to it.
                widthMode = (widthMode == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : widthMode;
                heightMode = (heightMode == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : heightMode;
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                if (currentLine == null) {
                    currentLine = new Line();
                }
                // 获取当前child的宽高
                int childWidth = child.getMeasuredWidth();
                // The child's width is added before the fit test. Example: widthSize 300, spacing
                // 20, children 100 wide. The first gives 100, then 120. The second gives 220, then
                // 240. The third reaches 340, which is over 300, so it starts a new row.
                lineWidth += childWidth;
                if (lineWidth <= widthSize) { // 未超过最大宽度
                    currentLine.addView(child);
                    lineWidth += horizontalSpacing;
                    // Once the trailing spacing brings lineWidth to widthSize or beyond, the row
                    // is closed right away, and the next child starts a fresh row.
                    if (lineWidth >= widthSize) {// 正好等于最大宽度
                        if (!nextLine()) {// 换行
                            // A false return means maxLines rows are full. The remaining children
                            // are neither measured nor placed in any row.
                            break;
                        }
                    }
                } else { // 当前行已经放不下这个View
                    // A child wider than the whole row still goes alone into an empty row, and
                    // that row is closed at once.
                    if (currentLine.getViewCount() == 0) { // 但是这行还空着，所以还是把它放到这行吧
                        currentLine.addView(child);
                        if (!nextLine()) {// 换行
                            break;
                        }
                    } else {
                        // If the limit is hit here, the child that did not fit is dropped along
                        // with all later ones.
                        if (!nextLine()) {// 换行
                            break;
                        } else {
                            // The child opens the new row. lineWidth becomes its width plus one
                            // spacing, the same count the fit branch keeps.
                            currentLine.addView(child);
                            lineWidth += horizontalSpacing + childWidth;
                        }
                    }
                }
            }
        }

        // The open row is in lines only if nextLine already added it. The contains check keeps a
        // row closed by the limit from being added twice.
        if (currentLine != null && currentLine.getViewCount() > 0) { // 防止换行了但是又没View了
            if (!lines.contains(currentLine)) {
                lines.add(currentLine);
            }
        }

        // 获取view总高度
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = 0;
        int linesCount = lines.size();
        for (int i = 0; i < linesCount; i++) {
            selfHeight += lines.get(i).height;
        }
        // Height is the sum of line heights, plus verticalSpacing between lines, plus vertical
        // padding. Example: two 40px lines, spacing 15 and padding 15+15 give 125. With no lines,
        // only the padding is left.
        selfHeight += verticalSpacing * Math.max(linesCount - 1, 0);
        selfHeight += getPaddingTop() + getPaddingBottom();
        // resolveSize makes an EXACTLY height spec win and caps the computed height under AT_MOST.
        setMeasuredDimension(selfWidth, resolveSize(selfHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!needsLayout || changed) {
            needsLayout = false;
            // Every row starts at the left padding, and each later row moves down by the previous
            // row's height plus verticalSpacing.
            int startX = getPaddingLeft();
            int startY = getPaddingTop();
            int lineSize = lines.size();
            for (int i = 0; i < lineSize; i++) {
                Line line = lines.get(i);
                line.layoutViews(startX, startY);
                startY += line.height + verticalSpacing;
            }
        }
    }

    /**
     * Runs at the start of every measure, so rows from an earlier pass are dropped before packing.
     */
    private void reset() {
        lines.clear();
        currentLine = new Line();
        lineWidth = 0;
    }

    /**
     * Always stores the current row. Example: with maxLines 2, the second call leaves size 2, so
     * it returns false and currentLine still points at the stored row.
     */
    private boolean nextLine() {
        lines.add(currentLine);
        if (lines.size() < maxLines) {
            currentLine = new Line();
            lineWidth = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * width is the sum of the measured widths without spacing, and height is the tallest measured
     * child.
     */
    class Line {
        int width = 0;
        int height = 0;

        List<View> views = new ArrayList<View>();

        public void addView(View view) {
            views.add(view);
            // 计算宽高
            this.width += view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            this.height = (this.height >= childHeight) ? this.height : childHeight;
        }

        public int getViewCount() {
            return views.size();
        }
        

        /**
         * 布局这行所有元素
         */
        public void layoutViews(int startX, int startY) {
            
            
            int left = startX;
            int top = startY;
            int cnt = getViewCount(); // 这行有几个子View
            View child = null;
            int childMeasuredWidth;
            int childMeasuredHeight;
            
            //获取可用宽度
            int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            //获取这行剩下的宽度
            int spaceWidth = viewWidth - (width ) - horizontalSpacing * (cnt - 1);
            
            
            
            
            // When the row does not fit, a lone child is placed at the left edge at its measured
            // size, and the method returns.
            if(spaceWidth < 0){ 
            	
            	//放不下时，只有一个元素就靠左布局
            	if(cnt == 1){
            		child = views.get(0);      	
            		child.layout(left, top, left+child.getMeasuredWidth(), top+child.getMeasuredHeight());
            	}
            	return;
            }
            
            //获取间隙均分后得到的间隙值
            int spaceWidthfree = (int) ((spaceWidth / cnt) + 0.5);

            
            //遍历textview元素
            for (int i = 0; i < cnt; i++) {
            	
            	
            	

            	 // 布局当前元素
                child = views.get(i);  
           
                
                childMeasuredWidth = child.getMeasuredWidth();
                childMeasuredHeight = child.getMeasuredHeight();
                
                
                //用行高减去子view的高度获得空余的高度，然后取中间的高度设置一下即可保证在垂直方向居中显示
                int top2 = (int) (((height - childMeasuredHeight) / 2.0)+0.5);
                top2 = (top2 < 0) ? 0 : top2;
                
                
                //对view进行宽度重新设置
              	child.getLayoutParams().width = childMeasuredWidth;
               	// When spare width exists, the child is measured again at EXACTLY its current
               	// measured width and height, which pins its size before layout.
               	if (spaceWidthfree > 0) {
               		
               		child.measure(
               				View.MeasureSpec.makeMeasureSpec(childMeasuredWidth,View.MeasureSpec.EXACTLY), //the width
               				View.MeasureSpec.makeMeasureSpec(childMeasuredHeight,
               						View.MeasureSpec.EXACTLY));  //the height
                }
                
                //布置子类元素的位置
                child.layout(left, top + top2, left + childMeasuredWidth,
                        (top + top2 + childMeasuredHeight));
                
                //更改left值进行下一个元素位置的布置
                left += horizontalSpacing  + childMeasuredWidth ;
            }
        }
    }
}
