/*
 * Draws a radar chart as a custom View: five concentric regular polygons with spokes, a title at
 * each vertex, a translucent filled area whose vertices sit at each data value divided by maxValue
 * along its spoke, dots at those vertices, and the value text beside each title. onSizeChanged
 * fixes the center and radius, and onDraw then runs the five drawing steps, which all read count,
 * angle, titles and data. When count is odd or exactly 4, the first vertex is at the top and the
 * rest follow clockwise; any other count starts at the left. titles and data must each hold at
 * least count entries before the view draws.
 */
package com.branelix.ReviewPro.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.branelix.ReviewPro.R;

/**
 * 雷达图
 */
public class RadarView extends View {

	/**
	 * Also selects the layout used by every drawing method; the first three constructors leave it
	 * 0, so each per-vertex loop is skipped until setCount is called.
	 */
	private int count;// 数据的数量
	/**
	 * A value equal to this reaches the outermost ring; drawRegion divides each value by it, so 4
	 * with the default 5 lands at 0.8 of radius.
	 */
	private float maxValue = 5;// 数据最大值
	/**
	 * setCount and the four-argument constructor compute this from count. Until then, this stays
	 * one sixth of a turn.
	 */
	private float angle = (float) (Math.PI * 2 / 6);// 每份的角度
	/**
	 * Set only in onSizeChanged; the five grid rings are spaced at a fifth of it.
	 */
	private float radius;// 网格最大半径
	private int centerX;// 中心x座标
	private int centerY;// 中心y座标
	private String[] titles;
	private String[] data;
	private Paint mainPaint;// 雷达图颜色
	private Paint textPaint;
	private Paint numberPaint;// 数量颜色
	private Paint dotPaint;
	private Paint valuePaint;
	/**
	 * Kept apart from valuePaint because drawRegion changes that paint's alpha and restores its
	 * color from here on each draw.
	 */
	private int valueColor;// 值区域颜色
	private Paint borderPaint;
	/**
	 * Read by init to resolve the color resources.
	 */
	private Context context;

	public RadarView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Sets everything needed to draw in one step; angle is recomputed here because the field
	 * default assumes six vertices.
	 */
	public RadarView(Context context, String[] titles, String[] data, int count) {
		super(context);
		this.titles = titles;
		this.data = data;
		this.context = context;
		this.count = count;
		angle = (float) (Math.PI * 2 / count);
		init();
	}

	/**
	 * 初始化画笔
	 */
	private void init() {
		// Creates the six paints; it must run after context is assigned, which every constructor
		// does first, since each color comes from its resources.
		mainPaint = new Paint();
		mainPaint.setAntiAlias(true);
		mainPaint.setColor(context.getResources().getColor(R.color.grey_light));
		mainPaint.setStyle(Paint.Style.STROKE);

		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valueColor = context.getResources().getColor(R.color.light_blue);
		valuePaint.setColor(valueColor);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(context.getResources().getColor(R.color.white));
		dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(context.getResources().getColor(R.color.black));
		borderPaint.setStyle(Paint.Style.STROKE);
		
		textPaint = new Paint();
		// Title and value text sizes are given in pixels, so they do not scale with screen
		// density.
		textPaint.setTextSize(36);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(context.getResources().getColor(R.color.black));

		numberPaint = new Paint();
		numberPaint.setTextSize(32);
		numberPaint.setStyle(Paint.Style.FILL);
		numberPaint.setColor(context.getResources().getColor(R.color.coloryellow));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 确定中心点和半径
		radius = Math.min(h, w) / 2 * 0.6f;//多边型大小
		// The center is the middle of the view, and the radius above halves the shorter side with
		// integer division before taking 60 percent: w 1080 and h 1001 give 500 * 0.6 = 300.
		centerX = w / 2;
		centerY = h / 2;
		// Requests a redraw with the new center and radius; postInvalidate may be called from any
		// thread.
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The steps run in this order so the grid and spokes lie underneath, and the filled
		// region, its dots and the value text are painted over them.
		drawPolygon(canvas);
		drawLines(canvas);
		drawText(canvas);
		drawRegion(canvas);
		drawNumber(canvas);
	}

	/**
	 * 绘制数量代表的文本 ，避免点在一个旁边 如处理七边形，对于将边点在两旁。如果是六边型，是上和下面。
	 * 
	 */
	private void drawNumber(Canvas canvas) {

		// 文字相关
		Paint.FontMetrics fm = numberPaint.getFontMetrics();
		// Line height of numberPaint; half of it pushes each label out past the outer ring.
		float textHeight = fm.descent - fm.ascent;

		// 奇数个（或四个）时从顶部开始排列，其余情况从左侧开始排列
		if (count % 2 != 0 || count == 4) {
			// Top-start clockwise layout, mirroring drawText; each value is moved right by a sixth
			// of the full title's width as measured with textPaint, and 50 pixels down, so it sits
			// under its title.
			for (int i = 0; i < count; i++) {

				float x = (float) (centerX + (radius + textHeight / 2)
						* Math.sin(angle * i) + textPaint.measureText(titles[i])
						* 0.5 / 3);
				float y = (float) (centerY - (radius + textHeight / 2)
						* Math.cos(angle * i) + 50);

				// Width used to pull left-side labels back; for titles over six characters, the
				// shortened form with three dots is measured instead, as drawText shows it.
				float titleWidth = numberPaint.measureText(titles[i]);
				
				if (titles[i].length() > 6) {
					titleWidth =textPaint.measureText(titles[i].substring(0, 6)
							+ "...");
				}
				// The top vertex ends at its anchor; after that, vertices with angle at most pi
				// lie on the right half and start at x, and the rest end at x, so text points away
				// from the chart.
				if (i == 0) {
					// Only the exact string "0" is skipped; a value such as "0.0" is still drawn.
					if (!data[i].equals("0")) {

						canvas.drawText(data[i], x - titleWidth, y,
								numberPaint);
					}
				}else if (angle * i >= 0 && angle * i <= Math.PI / 2) {
					if (!data[i].equals("0")) {

						canvas.drawText(data[i], x , y, numberPaint);
					}

				} else if (angle * i >= 3 * Math.PI / 2
						&& angle * i <= 2 * Math.PI) {
					if (!data[i].equals("0")) {

						canvas.drawText(data[i], x - titleWidth, y,
								numberPaint);
					}
				} else if (angle * i > Math.PI / 2 && angle * i <= Math.PI) {
					if (!data[i].equals("0")) {

						canvas.drawText(data[i], x, y, numberPaint);
					}
				} else if (angle * i >= Math.PI && angle * i < 3 * Math.PI / 2) {
					if (!data[i].equals("0")) {

						canvas.drawText(data[i], x - titleWidth, y,
								numberPaint);
					}
				}

			}

		} else {
			// Left-start layout: the position follows angle*(i+1) clockwise from the left, while
			// the branches test angle*i; for six vertices, i 0 and 4 (upper-left, lower-left) and
			// 5 (left) end at x, and 1, 2 and 3 start at x.
			for (int i = 0; i < count; i++) {

				float x = (float) (centerX - (radius + textHeight / 2)
						* Math.cos(angle * (i + 1)) + textPaint.measureText(titles[i])
						* 0.5 / 3);
				float y = (float) (centerY - (radius + textHeight / 2)
						* Math.sin(angle * (i + 1)) + 50);

				float titleWidth = numberPaint.measureText(titles[i]);
				if (titles[i].length() > 6) {
					titleWidth =textPaint.measureText(titles[i].substring(0, 6)
							+ "...");
				}
				
				if (angle * i >= 0 && angle * i <= Math.PI / 2) {
					if (!data[i].equals("0")) {
						if (i % 2 == 0) {
							canvas.drawText(data[i], x - titleWidth, y,
									numberPaint);
						} else {
							canvas.drawText(data[i], x, y, numberPaint);
						}
					}
				} else if (angle * i >= 3 * Math.PI / 2
						&& angle * i <= 2 * Math.PI) {
					if (!data[i].equals("0")) {

						canvas.drawText(data[i], x - titleWidth, y,
								numberPaint);
					}
				} else if (angle * i > Math.PI / 2 && angle * i <= Math.PI) {
					if (!data[i].equals("0")) {

						canvas.drawText(data[i], x, y, numberPaint);
					}
				} else if (angle * i >= Math.PI && angle * i < 3 * Math.PI / 2) {
					if (!data[i].equals("0")) {
						if (i % 2 == 0) {
							canvas.drawText(data[i], x - titleWidth, y,
									numberPaint);
						} else {
							canvas.drawText(data[i], x, y, numberPaint);
						}
					}
				}

			}
		}
	}

	/**
	 * 绘制正多边形
	 */
	private void drawPolygon(Canvas canvas) {
		Path path = new Path();
		// Five rings at equal steps: radius 300 gives rings at 60, 120, 180, 240 and 300.
		float r = radius / 5;// 蜘蛛丝之间的距离
		for (int i = 1; i <= 5; i++) {// 中心点不用绘制
			float curR = r * i;// 当前半径
			path.reset();
			for (int j = 0; j < count; j++) {
				// In both layouts, the set of vertices matches the spoke ends in drawLines and the
				// title anchors in drawText, so spokes and labels meet the ring corners.
				if (count % 2 != 0 || count == 4) {
					if (j == 0) {
						path.moveTo(centerX, centerY - curR);
					} else {
						path.lineTo(
								(float) (centerX + curR * Math.sin(angle * j)),
								(float) (centerY - curR * Math.cos(angle * j)));
					}
				} else {
					if (j == 0) {
						path.moveTo(centerX - curR, centerY);
					} else {
						path.lineTo(
								(float) (centerX - curR * Math.cos(angle * j)),
								(float) (centerY + curR * Math.sin(angle * j)));
					}
				}
			}
			// close joins the last vertex back to the first.
			path.close();
			canvas.drawPath(path, mainPaint);
		}
	}

	/**
	 * 绘制直线
	 */
	private void drawLines(Canvas canvas) {
		Path path = new Path();
		for (int i = 0; i < count; i++) {
			// For the left-start layout, spokes go out at angle*i from the positive x axis; for
			// even counts, these directions form the same set as the polygon vertices.
			if (count % 2 == 0 && count != 4) {
				path.reset();
				path.moveTo(centerX, centerY);
				path.lineTo((float) (centerX + radius * Math.cos(angle * i)),
						(float) (centerY + radius * Math.sin(angle * i)));
				canvas.drawPath(path, mainPaint);
			} else {
				path.reset();
				path.moveTo(centerX, centerY);
				path.lineTo((float) (centerX + radius * Math.sin(angle * i)),
						(float) (centerY - radius * Math.cos(angle * i)));
				canvas.drawPath(path, mainPaint);
			}
		}
	}

	/**
	 * 绘制文本
	 */
	public void drawText(Canvas canvas) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		String titleName;
		// 每个雷达区域的标题文字
		for (int i = 0; i < count; i++) {
			// Titles longer than six characters are cut to their first six characters followed by
			// three dots.
			titleName = titles[i];
			if (titles[i].length() > 6) {
				titleName = titles[i].substring(0, 6) + "...";
			}

			// The anchor sits half a line height beyond the outer ring, in the same direction as
			// the region vertex for index i, so each title marks its value's spoke.
			if (count % 2 == 0 && count != 4) {
				float x = (float) (centerX - (radius + textHeight / 2)
						* Math.cos(angle * (i + 1)));
				float y = (float) (centerY - (radius + textHeight / 2)
						* Math.sin(angle * (i + 1)));
				float titleWidth = textPaint.measureText(titles[i]);
				if (titles[i].length() > 6) {
					titleWidth = textPaint.measureText(titles[i].substring(0,
							6) + "...");
				}

				if (angle * i >= 0 && angle * i <= Math.PI / 2) {
					if (i % 2 == 0) {
						canvas.drawText(titleName, x - titleWidth, y, textPaint);
					} else {
						canvas.drawText(titleName, x, y, textPaint);
					}
				} else if (angle * i >= 3 * Math.PI / 2
						&& angle * i <= 2 * Math.PI) {
					canvas.drawText(titleName, x - titleWidth, y, textPaint);
				} else if (angle * i > Math.PI / 2 && angle * i <= Math.PI) {
					canvas.drawText(titleName, x, y, textPaint);
				} else if (angle * i >= Math.PI && angle * i < 3 * Math.PI / 2) {
					if (i % 2 == 0) {
						canvas.drawText(titleName, x - titleWidth, y, textPaint);
					} else {
						canvas.drawText(titleName, x, y, textPaint);
					}

				}
			} else {
				float x = (float) (centerX + (radius + textHeight / 2)
						* Math.sin(angle * i));
				float y = (float) (centerY - (radius + textHeight / 2)
						* Math.cos(angle * i));
				float titleWidth = textPaint.measureText(titles[i]);
				if (titles[i].length() > 6) {
					titleWidth = textPaint.measureText(titles[i].substring(0,
							6) + "...");
				}
				if (i == 0) {
					canvas.drawText(titleName, x - titleWidth, y, textPaint);
				} else if (angle * i >= 0 && angle * i <= Math.PI / 2) {
					canvas.drawText(titleName, x, y, textPaint);
				} else if (angle * i >= 3 * Math.PI / 2
						&& angle * i <= 2 * Math.PI) {
					canvas.drawText(titleName, x - titleWidth, y, textPaint);
				} else if (angle * i > Math.PI / 2 && angle * i <= Math.PI) {
					canvas.drawText(titleName, x, y, textPaint);
				} else if (angle * i >= Math.PI && angle * i < 3 * Math.PI / 2) {
					canvas.drawText(titleName, x - titleWidth, y, textPaint);
				}

			}
		}
	}

	/**
	 * 绘制雷达区域
	 */
	private void drawRegion(Canvas canvas) {
		Path path = new Path();

		valuePaint.setAlpha(255);
		// Restores valueColor, alpha included, since the previous draw left this paint at alpha
		// 127.
		valuePaint.setColor(valueColor);
		for (int i = 0; i < count; i++) {
			// Throws NumberFormatException if an entry is not numeric; values above maxValue reach
			// past the outer ring.
			double percent = Double.parseDouble(data[i]) / maxValue;
			// Same vertex directions as drawText for the left-start layout, so each filled vertex
			// lies on its title's spoke.
			if (count % 2 == 0 && count != 4) {
				float x = (float) (centerX - radius * Math.cos(angle * (i + 1))
						* percent);
				float y = (float) (centerY - radius * Math.sin(angle * (i + 1))
						* percent);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			} else {
				float y = (float) (centerY - radius * Math.cos(angle * i)
						* percent);
				float x = (float) (centerX + radius * Math.sin(angle * i)
						* percent);
				// centerX serves for the first vertex because sin(0) is zero, so x equals centerX
				// there anyway.
				if (i == 0) {
					path.moveTo(centerX, y);
				} else {
					path.lineTo(x, y);
				}
			}
		}
		// The outline is drawn at full opacity first, then the same path is filled at alpha 127,
		// about half, so the grid stays visible through the area.
		valuePaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, valuePaint);
		valuePaint.setAlpha(127);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, valuePaint);

		// 小圆点
		for (int i = 0; i < count; i++) {
			double percent = Double.parseDouble(data[i]) / maxValue;
			if (count % 2 == 0 && count != 4) {
				float x = (float) (centerX - radius * Math.cos(angle * (i + 1))
						* percent);
				float y = (float) (centerY - radius * Math.sin(angle * (i + 1))
						* percent);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				// A white filled dot of radius 5 with a black outline marks each value.
				canvas.drawCircle(x, y, 5, dotPaint);
				canvas.drawCircle(x, y, 5, borderPaint);
			} else {
				float y = (float) (centerY - radius * Math.cos(angle * i)
						* percent);
				float x = (float) (centerX + radius * Math.sin(angle * i)
						* percent);
				if (i == 0) {
					path.moveTo(centerX, y);
				} else {
					path.lineTo(x, y);
				}
				canvas.drawCircle(x, y, 5, dotPaint);
				canvas.drawCircle(x, y, 5, borderPaint);
			}
		}

	}

	/*-------------------------------对外公布设置属性方法----------------------------*/
	/**
	 * 设置标题
	 */
	public void setTitles(String[] titles) {
		// Takes effect at the next draw; the array must hold at least count entries.
		this.titles = titles;
	}

	/**
	 * 设置数据
	 */
	public void setData(String[] data) {
		// Each entry must parse as a number for drawRegion; takes effect at the next draw.
		this.data = data;
	}

	/**
	 * 得到属性的最大值
	 */
	public float getMaxValue() {
		return maxValue;
	}

	/**
	 * 设置属性的最大值
	 */
	public void setMaxValue(float maxValue) {
		// Used as the divisor for every value at the next draw.
		this.maxValue = maxValue;
	}

	/**
	 * 设置雷达网的颜色
	 */
	public void setMainPaintColor(int color) {
		mainPaint.setColor(color);
	}

	/**
	 * 设置标题的字体颜色
	 */
	public void setTextPaintColor(int color) {
		textPaint.setColor(color);
	}

	/**
	 * 设置值区域颜色
	 */
	public void setValuePaintColor(int color) {
		// Stored in valueColor too, so drawRegion can restore it after lowering alpha.
		valueColor = color;
		valuePaint.setColor(color);
	}

	// 设置数量
	public void setCount(int count) {
		this.count = count;
		// angle is one full turn split evenly, for example count 5 gives 2*pi/5, about 72 degrees;
		// invalidate then redraws with the new layout.
		angle = (float) (Math.PI * 2 / count);
		invalidate();
	}

}
