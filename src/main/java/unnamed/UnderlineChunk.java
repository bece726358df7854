/*
 * Chunk decoration that draws a horizontal line under a text span on an iText PdfContentByte. The
 * line's width, length, alignment, color and vertical offset are configurable.
 */
package unnamed;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

public class UnderlineChunk extends ChunkDecoration {

   public float lineWidth = 1.0F;
   public float percentage = 100.0F;
   /**
    * The default 6 is neither 0 nor 2, so the line is centered.
    */
   public int alignment = 6;
   public BaseColor color;


   public UnderlineChunk() {}

   public UnderlineChunk(float lineWidth, float percentage, BaseColor color, int alignment, float yOffset) {
      this.lineWidth = lineWidth;
      this.percentage = percentage;
      this.color = color;
      this.alignment = alignment;
      // yOffset is inherited from ChunkDecoration and shifts the line vertically from the
      // baseline.
      this.yOffset = yOffset;
   }

   @Override
   public void draw(PdfContentByte canvas, float x1, float y1, float x2, float y2, float baseline) {
      canvas.d1();
      this.drawUnderline(canvas, x1, x2, baseline);
      canvas.X0();
   }

   /**
    * For a span from 10 to 110, percentage 50 gives length 50, and alignment 6 gives shift (100 -
    * 50) / 2 = 25, so the line runs from 35 to 85. Percentage -20 gives a fixed length of 20
    * instead.
    */
   public void drawUnderline(PdfContentByte canvas, float startX, float endX, float y) {
      // a negative percentage is an absolute length
      float length;
      if(this.getPercentage() < 0.0F) {
         length = -this.getPercentage();
      } else {
         length = (endX - startX) * this.getPercentage() / 100.0F;
      }

      // 0 keeps the line at the start, 2 moves it to the end, anything else centers it
      int align = this.getAlignment();
      float shift;
      if(align == 0) {
         shift = 0.0F;
      } else {
         shift = endX - startX;
         if(align != 2) {
            shift = (shift - length) / 2.0F;
         } else {
            shift -= length;
         }
      }

      // Width is set before the path is stroked. A null color leaves the canvas's current stroke
      // color in effect.
      canvas.D1(this.getLineWidth());
      if(this.getColor() != null) {
         canvas.m1(this.getColor());
      }

      // Both endpoints use y + yOffset, so the line is always horizontal.
      canvas.I0(shift + startX, yOffset + y);
      canvas.F0(shift + length + startX, y + yOffset);
      canvas.j2();
   }

   public int getAlignment() {
      return this.alignment;
   }

   public BaseColor getColor() {
      return this.color;
   }

   public float getLineWidth() {
      return this.lineWidth;
   }

   public float getPercentage() {
      return this.percentage;
   }
}
