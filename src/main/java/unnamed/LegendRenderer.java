/*
 * Builds and draws a chart legend from chart data. Unless the legend is custom, computeLegend
 * turns each data set into LegendEntry objects; in every case it then styles the text and lets the
 * Legend compute its sizes and row breaks. drawLegend relies on those computed sizes, so
 * computeLegend must run first. drawLegend picks an origin from alignment, orientation and
 * direction. It then walks the entries either in wrapped rows or top to bottom, calling drawForm
 * for each colored shape and drawLabel for each text. labelPaint, formPaint and the line path are
 * shared and reconfigured on every call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LegendRenderer extends Renderer {
    public Paint formPaint;
    public Legend legend;
    public Paint labelPaint;
    /**
     * Reused list, cleared and rebuilt by computeLegend; its contents are handed to the legend
     * with setEntries.
     */
    public List<LegendEntry> entries = new ArrayList<>(16);
    /**
     * Scratch metrics filled while measuring line height and spacing in drawLegend.
     */
    public Paint.FontMetrics legendFontMetrics = new Paint.FontMetrics();
    /**
     * Reused path for line forms; it is reset before each line so earlier segments are not drawn
     * again.
     */
    public Path mLineFormPath = new Path();

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        super(viewPortHandler);
        this.legend = legend;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so both paints draw antialiased.
        this.labelPaint = new Paint(1);
        // This 9dp size is only a starting value; computeLegend and drawLegend replace it with the
        // legend's own text size.
        this.labelPaint.setTextSize(Utils.convertDpToPixel(9.0F));
        this.labelPaint.setTextAlign(Paint.Align.LEFT);
        this.formPaint = new Paint(1);
        this.formPaint.setStyle(Paint.Style.FILL);
    }

    public void computeLegend(ChartData<?> data) {
        // Custom legends keep their own entries, but the styling and dimension calculation below
        // still run for them.
        if (!this.legend.isLegendCustom()) {
            this.entries.clear();

            for (int i = 0; i < data.getDataSetCount(); ++i) {
                IDataSet dataSet = data.getDataSetByIndex(i);
                List<Integer> colors = dataSet.getColors();
                int entryCount = dataSet.getEntryCount();
                // Stacked bars get one entry per stack color, limited by both the color count and
                // the stack size. Labels cycle with j modulo the label count: with stack size 3,
                // four colors and two labels, the entries take labels 0, 1 and 0.
                if (dataSet instanceof BarDataSet && ((BarDataSet) dataSet).isStacked()) {
                    BarDataSet barDataSet = (BarDataSet) dataSet;
                    String[] stackLabels = barDataSet.getStackLabels();

                    for (int j = 0; j < colors.size() && j < barDataSet.getStackSize(); ++j) {
                        this.entries.add(new LegendEntry(stackLabels[j % stackLabels.length], dataSet.getForm(), dataSet.getFormSize(), dataSet.getFormLineWidth(), dataSet.getFormLineDashEffect(), colors.get(j)));
                    }

                    if (barDataSet.getLabel() != null) {
                        // label-only entry without a form for the whole stack
                        this.entries.add(new LegendEntry(dataSet.getLabel(), Legend.LegendForm.NONE, Float.NaN, Float.NaN, (DashPathEffect) null, 1122867));
                    }
                } else if (dataSet instanceof AltBarSet) {
                    // AltBarSet entries take their labels from the data entries themselves, one
                    // per color up to the entry count. A label-only entry for the set follows when
                    // the set has a label.
                    AltBarSet altBarSet = (AltBarSet) dataSet;

                    for (int j = 0; j < colors.size() && j < entryCount; ++j) {
                        this.entries.add(new LegendEntry(altBarSet.getEntryForIndex(j).getLabel(), dataSet.getForm(), dataSet.getFormSize(), dataSet.getFormLineWidth(), dataSet.getFormLineDashEffect(), colors.get(j)));
                    }

                    if (altBarSet.getLabel() != null) {
                        this.entries.add(new LegendEntry(dataSet.getLabel(), Legend.LegendForm.NONE, Float.NaN, Float.NaN, (DashPathEffect) null, 1122867));
                    }
                } else if (dataSet instanceof CountableSource && ((CountableSource) dataSet).getCount() != 1122867) {
                    // CountableSource sets whose count differs from 1122867 yield two entries with
                    // the same form. The first is unlabeled and colored by getCount; the second
                    // carries the set label and is colored by getSize. drawLegend lays out the
                    // unlabeled first entry as a stacked form.
                    int count = ((CountableSource) dataSet).getCount();
                    int size = ((CountableSource) dataSet).getSize();
                    this.entries.add(new LegendEntry((String) null, dataSet.getForm(), dataSet.getFormSize(), dataSet.getFormLineWidth(), dataSet.getFormLineDashEffect(), count));
                    this.entries.add(new LegendEntry(dataSet.getLabel(), dataSet.getForm(), dataSet.getFormSize(), dataSet.getFormLineWidth(), dataSet.getFormLineDashEffect(), size));
                } else {
                    for (int j = 0; j < colors.size() && j < entryCount; ++j) {
                        // only the last color of a data set carries its label
                        String label;
                        // The label lands on the last index the loop reaches, the smaller of
                        // colors.size()-1 and entryCount-1. With three colors and five entries,
                        // only j=2 is labeled; the null-labeled entries are drawn as stacked
                        // forms.
                        if (j < colors.size() - 1 && j < entryCount - 1) {
                            label = null;
                        } else {
                            label = data.getDataSetByIndex(i).getLabel();
                        }

                        this.entries.add(new LegendEntry(label, dataSet.getForm(), dataSet.getFormSize(), dataSet.getFormLineWidth(), dataSet.getFormLineDashEffect(), colors.get(j)));
                    }
                }
            }

            // Extra entries are appended after the generated ones, so they come last in the
            // legend.
            if (this.legend.getExtraEntries() != null) {
                Collections.addAll(this.entries, this.legend.getExtraEntries());
            }

            this.legend.setEntries(this.entries);
        }

        // Typeface, size and color must be on labelPaint before calculateDimensions, which
        // measures the labels with this paint.
        Typeface typeface = this.legend.getTypeface();
        if (typeface != null) {
            this.labelPaint.setTypeface(typeface);
        }

        this.labelPaint.setTextSize(this.legend.getTextSize());
        this.labelPaint.setColor(this.legend.getTextColor());
        this.legend.calculateDimensions(this.labelPaint, this.mViewPortHandler);
    }

    public void drawForm(Canvas canvas, float x, float y, LegendEntry entry, Legend legend) {
        int color = entry.formColor;
        // Entries colored 1122868, 1122867 or 0 get no form at all; the label-only entries from
        // computeLegend use 1122867.
        if (color != 1122868 && color != 1122867 && color != 0) {
            int restoreCount = canvas.save();
            Legend.LegendForm form = entry.form;
            // DEFAULT defers to the legend's form; if that is DEFAULT too, the switch draws a
            // circle.
            if (form == Legend.LegendForm.DEFAULT) {
                form = legend.getForm();
            }

            this.formPaint.setColor(entry.formColor);
            float formSizeDp;
            // A NaN size means the legend's default is used; sizes are in dp and are converted to
            // pixels below.
            if (Float.isNaN(entry.formSize)) {
                formSizeDp = legend.getFormSize();
            } else {
                formSizeDp = entry.formSize;
            }

            float formSize = Utils.convertDpToPixel(formSizeDp);
            float half = formSize / 2.0F;
            // Each form spans formSize pixels to the right of x and is centered vertically on y. A
            // line runs from x to x+formSize, a square from y-half to y+half, and a circle is
            // centered at x+half.
            switch (form) {
                case LINE:
                    float lineWidthDp;
                    if (Float.isNaN(entry.formLineWidth)) {
                        lineWidthDp = legend.getFormLineWidth();
                    } else {
                        lineWidthDp = entry.formLineWidth;
                    }

                    float lineWidth = Utils.convertDpToPixel(lineWidthDp);
                    DashPathEffect effect = entry.formLineDashEffect;
                    if (effect == null) {
                        effect = legend.getFormLineDashEffect();
                    }

                    // Line forms switch formPaint to STROKE with a width and dash effect, so the
                    // square and circle cases set FILL again for themselves.
                    this.formPaint.setStyle(Paint.Style.STROKE);
                    this.formPaint.setStrokeWidth(lineWidth);
                    this.formPaint.setPathEffect(effect);
                    this.mLineFormPath.reset();
                    this.mLineFormPath.moveTo(x, y);
                    this.mLineFormPath.lineTo(x + formSize, y);
                    canvas.drawPath(this.mLineFormPath, this.formPaint);
                    break;
                case SQUARE:
                    this.formPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, y - half, x + formSize, y + half, this.formPaint);
                    break;
                case DEFAULT:
                case CIRCLE:
                    this.formPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x + half, y, half, this.formPaint);
            }

            canvas.restoreToCount(restoreCount);
        }
    }

    public void drawLabel(Canvas canvas, float x, float y, String label) {
        // x is the left edge of the text because labelPaint aligns LEFT, and y is the baseline,
        // which is why drawLegend passes posY plus labelLineHeight.
        canvas.drawText(label, x, y, this.labelPaint);
    }

    public void drawLegend(Canvas canvas) {
        if (this.legend.isEnabled()) {
            // Paint settings are reapplied from the legend so that drawing uses the same text
            // style the dimensions were measured with.
            Typeface typeface = this.legend.getTypeface();
            if (typeface != null) {
                this.labelPaint.setTypeface(typeface);
            }

            this.labelPaint.setTextSize(this.legend.getTextSize());
            this.labelPaint.setColor(this.legend.getTextColor());
            // Line height and spacing come from the paint's font metrics, with yEntrySpace dp
            // added to the spacing, so each new row moves down by labelLineHeight +
            // labelLineSpacing.
            float labelLineHeight = Utils.getLineHeight(this.labelPaint, this.legendFontMetrics);
            float labelLineSpacing = Utils.getLineSpacing(this.labelPaint, this.legendFontMetrics) + Utils.convertDpToPixel(this.legend.getYEntrySpace());
            // Forms are centered at posY + labelLineHeight minus half the height of "ABC". That is
            // midway up capital letters whose baseline sits at posY + labelLineHeight.
            float formYOffset = labelLineHeight - Utils.calcTextHeight(this.labelPaint, "ABC") / 2.0F;
            LegendEntry[] legendEntries = this.legend.getEntries();
            float formToTextSpace = Utils.convertDpToPixel(this.legend.getFormToTextSpace());
            float xEntrySpace = Utils.convertDpToPixel(this.legend.getXEntrySpace());
            Legend.LegendOrientation orientation = this.legend.getOrientation();
            Legend.LegendHorizontalAlignment horizontalAlignment = this.legend.getHorizontalAlignment();
            Legend.LegendVerticalAlignment verticalAlignment = this.legend.getVerticalAlignment();
            Legend.LegendDirection direction = this.legend.getDirection();
            float defaultFormSize = Utils.convertDpToPixel(this.legend.getFormSize());
            float stackSpace = Utils.convertDpToPixel(this.legend.getStackSpace());
            float yOffset = this.legend.getYOffset();
            float xOffset = this.legend.getXOffset();
            // originPosX is the edge from which entries are laid out: the left edge for
            // LEFT_TO_RIGHT and the right edge for RIGHT_TO_LEFT. That is why LEFT alignment with
            // RIGHT_TO_LEFT adds mNeededWidth, and RIGHT alignment with LEFT_TO_RIGHT subtracts
            // it.
            float originPosX;
            if (horizontalAlignment == Legend.LegendHorizontalAlignment.LEFT) {
                originPosX = xOffset;
                // Vertical legends measure from the chart edge, horizontal ones from the content
                // area; RIGHT alignment below follows the same split.
                if (orientation != Legend.LegendOrientation.VERTICAL) {
                    originPosX = xOffset + this.mViewPortHandler.contentLeft();
                }

                if (direction == Legend.LegendDirection.RIGHT_TO_LEFT) {
                    originPosX = this.legend.mNeededWidth + originPosX;
                }
            } else if (horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT) {
                if (orientation == Legend.LegendOrientation.VERTICAL) {
                    originPosX = this.mViewPortHandler.getChartWidth();
                } else {
                    originPosX = this.mViewPortHandler.contentRight();
                }

                originPosX -= xOffset;
                if (direction == Legend.LegendDirection.LEFT_TO_RIGHT) {
                    originPosX -= this.legend.mNeededWidth;
                }
            } else if (horizontalAlignment == Legend.LegendHorizontalAlignment.CENTER) {
                // Center alignment starts at the middle of the chart for vertical legends and of
                // the content area for horizontal ones. Horizontal rows are shifted by half their
                // own width during drawing, while vertical legends are shifted here by half
                // mNeededWidth.
                if (orientation == Legend.LegendOrientation.VERTICAL) {
                    originPosX = this.mViewPortHandler.getChartWidth() / 2.0F;
                } else {
                    originPosX = this.mViewPortHandler.contentLeft() + this.mViewPortHandler.contentWidth() / 2.0F;
                }

                if (direction == Legend.LegendDirection.LEFT_TO_RIGHT) {
                    originPosX += xOffset;
                } else {
                    originPosX -= xOffset;
                }

                if (orientation == Legend.LegendOrientation.VERTICAL) {
                    double shift;
                    if (direction == Legend.LegendDirection.LEFT_TO_RIGHT) {
                        shift = -this.legend.mNeededWidth / 2.0 + xOffset;
                    } else {
                        shift = this.legend.mNeededWidth / 2.0 - xOffset;
                    }

                    originPosX = (float) (originPosX + shift);
                }
            } else {
                // Any other alignment value falls back to an origin of 0.
                originPosX = 0.0F;
            }

            switch (orientation) {
                case HORIZONTAL: {
                    // Row widths, label widths and per-entry break flags come from
                    // Legend.calculateDimensions, so they reflect the last computeLegend call;
                    // label sizes are indexed by the entry index i.
                    List<FSize> calculatedLineSizes = this.legend.getCalculatedLineSizes();
                    List<FSize> calculatedLabelSizes = this.legend.getCalculatedLabelSizes();
                    List<Boolean> calculatedLabelBreakPoints = this.legend.getCalculatedLabelBreakPoints();
                    float posY;
                    // posY is the top of the first row; BOTTOM and CENTER place the whole block of
                    // height mNeededHeight. For example, chart height 400, yOffset 5 and
                    // mNeededHeight 30 give 365 for BOTTOM and 5 + 370/2 = 190 for CENTER.
                    if (verticalAlignment == Legend.LegendVerticalAlignment.TOP) {
                        posY = yOffset;
                    } else if (verticalAlignment == Legend.LegendVerticalAlignment.BOTTOM) {
                        posY = this.mViewPortHandler.getChartHeight() - yOffset - this.legend.mNeededHeight;
                    } else if (verticalAlignment == Legend.LegendVerticalAlignment.CENTER) {
                        posY = yOffset + (this.mViewPortHandler.getChartHeight() - this.legend.mNeededHeight) / 2.0F;
                    } else {
                        posY = 0.0F;
                    }

                    float posX = originPosX;
                    int lineIndex = 0;

                    for (int i = 0; i < legendEntries.length; ++i) {
                        LegendEntry entry = legendEntries[i];
                        boolean drawingForm;
                        if (entry.form != Legend.LegendForm.NONE) {
                            drawingForm = true;
                        } else {
                            drawingForm = false;
                        }

                        float formSize;
                        if (Float.isNaN(entry.formSize)) {
                            formSize = defaultFormSize;
                        } else {
                            formSize = Utils.convertDpToPixel(entry.formSize);
                        }

                        // A break flag at entry i starts a new row: posY moves down one line plus
                        // spacing, and posX returns to the origin.
                        if (i < calculatedLabelBreakPoints.size() && calculatedLabelBreakPoints.get(i)) {
                            posY += labelLineHeight + labelLineSpacing;
                            posX = originPosX;
                        }

                        // centered lines start half their width away from the origin
                        if (posX == originPosX && horizontalAlignment == Legend.LegendHorizontalAlignment.CENTER && lineIndex < calculatedLineSizes.size()) {
                            // Moving half the row width left for LEFT_TO_RIGHT, or right for
                            // RIGHT_TO_LEFT, centers the row. For example, a 120px row from origin
                            // 300 runs from 240 to 360. lineIndex advances once for each row
                            // start.
                            posX += (direction == Legend.LegendDirection.RIGHT_TO_LEFT ? calculatedLineSizes.get(lineIndex).width : -calculatedLineSizes.get(lineIndex).width) / 2.0F;
                            ++lineIndex;
                        }

                        boolean isStacked;
                        // A null label marks a stacked entry: only its form is drawn, followed by
                        // stackSpace, so several forms can lead into the next label.
                        if (entry.label == null) {
                            isStacked = true;
                        } else {
                            isStacked = false;
                        }

                        // For RIGHT_TO_LEFT, posX is a right edge, so it moves left by the form
                        // size before drawing; for LEFT_TO_RIGHT it moves right after drawing.
                        if (drawingForm) {
                            if (direction == Legend.LegendDirection.RIGHT_TO_LEFT) {
                                posX -= formSize;
                            }

                            this.drawForm(canvas, posX, posY + formYOffset, entry, this.legend);
                            if (direction == Legend.LegendDirection.LEFT_TO_RIGHT) {
                                posX += formSize;
                            }
                        }

                        // Labeled entries add the form-to-text gap only when a form was drawn,
                        // then the label width and the entry spacing, all negated for
                        // RIGHT_TO_LEFT. For example, LEFT_TO_RIGHT from x 10 with form 8, gap 4,
                        // label 50 and entry space 6 leaves posX at 78.
                        if (!isStacked) {
                            if (drawingForm) {
                                if (direction == Legend.LegendDirection.RIGHT_TO_LEFT) {
                                    posX += -formToTextSpace;
                                } else {
                                    posX += formToTextSpace;
                                }
                            }

                            if (direction == Legend.LegendDirection.RIGHT_TO_LEFT) {
                                posX -= calculatedLabelSizes.get(i).width;
                            }

                            this.drawLabel(canvas, posX, posY + labelLineHeight, entry.label);
                            if (direction == Legend.LegendDirection.LEFT_TO_RIGHT) {
                                posX += calculatedLabelSizes.get(i).width;
                            }

                            float entrySpace = xEntrySpace;
                            if (direction == Legend.LegendDirection.RIGHT_TO_LEFT) {
                                entrySpace = -xEntrySpace;
                            }

                            posX += entrySpace;
                        } else {
                            float space = stackSpace;
                            if (direction == Legend.LegendDirection.RIGHT_TO_LEFT) {
                                space = -stackSpace;
                            }

                            posX += space;
                        }
                    }
                    break;
                }
                case VERTICAL: {
                    float posY;
                    // Center horizontal alignment measures vertically from the whole chart and
                    // other alignments from the content area; CENTER vertical alignment centers
                    // the block and then adds the y offset.
                    if (verticalAlignment == Legend.LegendVerticalAlignment.TOP) {
                        float top;
                        if (horizontalAlignment == Legend.LegendHorizontalAlignment.CENTER) {
                            top = 0.0F;
                        } else {
                            top = this.mViewPortHandler.contentTop();
                        }

                        posY = top + yOffset;
                    } else if (verticalAlignment == Legend.LegendVerticalAlignment.BOTTOM) {
                        float bottom;
                        if (horizontalAlignment == Legend.LegendHorizontalAlignment.CENTER) {
                            bottom = this.mViewPortHandler.getChartHeight();
                        } else {
                            bottom = this.mViewPortHandler.contentBottom();
                        }

                        posY = bottom - (this.legend.mNeededHeight + yOffset);
                    } else if (verticalAlignment == Legend.LegendVerticalAlignment.CENTER) {
                        posY = this.mViewPortHandler.getChartHeight() / 2.0F - this.legend.mNeededHeight / 2.0F + this.legend.getYOffset();
                    } else {
                        posY = 0.0F;
                    }

                    // wasStacked and stack track a run of unlabeled forms drawn side by side on
                    // one row; stack is the horizontal offset for the next form in that run.
                    boolean wasStacked = false;
                    float stack = 0.0F;

                    for (int i = 0; i < legendEntries.length; ++i) {
                        LegendEntry entry = legendEntries[i];
                        boolean drawingForm;
                        if (entry.form != Legend.LegendForm.NONE) {
                            drawingForm = true;
                        } else {
                            drawingForm = false;
                        }

                        float formSize;
                        if (Float.isNaN(entry.formSize)) {
                            formSize = defaultFormSize;
                        } else {
                            formSize = Utils.convertDpToPixel(entry.formSize);
                        }

                        // Each entry starts again at originPosX. For LEFT_TO_RIGHT, stacked forms
                        // sit at origin + stack, so two 8px forms with 3px stackSpace sit at
                        // origin and origin + 11.
                        float posX = originPosX;
                        if (drawingForm) {
                            if (direction == Legend.LegendDirection.LEFT_TO_RIGHT) {
                                posX = originPosX + stack;
                            } else {
                                posX = originPosX - (formSize - stack);
                            }

                            this.drawForm(canvas, posX, posY + formYOffset, entry, this.legend);
                            if (direction == Legend.LegendDirection.LEFT_TO_RIGHT) {
                                posX += formSize;
                            }
                        }

                        if (entry.label != null) {
                            // The form-to-text gap applies only to a form drawn without a
                            // preceding stack; after a stack, the label restarts at originPosX.
                            if (drawingForm && !wasStacked) {
                                if (direction == Legend.LegendDirection.LEFT_TO_RIGHT) {
                                    posX += formToTextSpace;
                                } else {
                                    posX -= formToTextSpace;
                                }
                            } else if (wasStacked) {
                                posX = originPosX;
                            }

                            if (direction == Legend.LegendDirection.RIGHT_TO_LEFT) {
                                posX -= Utils.calcTextWidth(this.labelPaint, entry.label);
                            }

                            // After a stacked run the label goes on its own line below the forms,
                            // so posY advances one extra line before drawing.
                            if (!wasStacked) {
                                this.drawLabel(canvas, posX, posY + labelLineHeight, entry.label);
                            } else {
                                posY += labelLineHeight + labelLineSpacing;
                                this.drawLabel(canvas, posX, posY + labelLineHeight, entry.label);
                            }

                            // Each labeled entry ends its line and resets stack to 0.
                            posY += labelLineHeight + labelLineSpacing;
                            stack = 0.0F;
                        } else {
                            // Unlabeled entries only widen the stack; posY does not move, so the
                            // next entry shares their row.
                            stack += formSize + stackSpace;
                            wasStacked = true;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }
}
