/*
 * Page event listener for a com.lowagie PDF document that puts a header table at the start of each
 * page and a footer at the end. onOpenDocument must run first: it creates the footer font, keeps
 * the writer's direct content as canvas, and creates a 50 by 50 template. Each footer ends at that
 * template, and onCloseDocument writes the final page count into it, so the total appears on every
 * page once the document closes. The header holds the subtitle, the title and a scaled logo, all
 * on a table added anew to each page.
 */
package unnamed;

import hu.ralnovik.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import hu.ralnovik.general.BitmapHandler;
import hu.ralnovik.sync.FileLog;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class PdfCreator2 extends PdfPageEventHelper {
    public PdfTemplate pageNumberTemplate;
    public String title;
    public BaseFont baseFont = null;
    public Context context;
    public PdfContentByte canvas;
    public String subtitle;
    public String preparedBy;
    public String timestampLabel;

    public PdfCreator2(Context context, String subtitle, String title, String preparedBy, String timestampLabel)
    {
        new Date();
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        this.preparedBy = preparedBy;
        this.timestampLabel = timestampLabel;
    }
    @Override
    public void onOpenDocument(PdfWriter writer, Document document)
    {
        super.onOpenDocument(writer, document);
        try {
            // This footer font uses Cp1250 and is embedded. If creation fails, the error is only
            // logged and baseFont and pageNumberTemplate stay null, yet onEndPage and
            // onCloseDocument use both.
            baseFont = BaseFont.createFont("res/font/robotoregular.ttf", "Cp1250", true);

            canvas = writer.getDirectContent();
            // template that receives the total page count when the document is closed
            pageNumberTemplate = canvas.createTemplate(50, 50);
        } catch (DocumentException e) {
            FileLog.e("PdfCreator", e.getMessage());
        } catch (IOException e) {
            FileLog.e("PdfCreator", e.getMessage());
        }
    }
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        super.onEndPage(writer, document);
        // Number of the page being finished.
        int pageN = writer.getCurrentPageNumber();
        String footer = context.getResources().getString(R.string.app_name);

        String footer2 = preparedBy;
        String printDateText = timestampLabel;

        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try
        {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            FileLog.e("PdfCreator",e.getMessage());
        }
        // With package info, the text ends in " / " ready for the total, for example "App, 1.2,
        // Prepared by: 3 / ". Without it there is no slash, but the template is still drawn after
        // the text.
        if (packageInfo != null)
            footer = footer + ", " + packageInfo.versionName + ", " + footer2 + ": " + pageN + " / ";
        else
            footer = footer +  ", " + footer2 + ": " + pageN;
        // Width in points at size 8, measured in the same font and size used to show the text, so
        // that the template can start exactly where the text ends.
        float len = baseFont.getWidthPoint(footer,8);

        Rectangle rectan = document.getPageSize();
        canvas.setRGBColorFill(100,100,100);
        canvas.beginText();
        canvas.setFontAndSize(baseFont, 8);
        // The text starts 40 points in from the left edge and 30 points up from the bottom.
        canvas.setTextMatrix(rectan.getLeft(40), rectan.getBottom(30));
        canvas.showText(footer);
        canvas.endText();
        // The template shares the footer's baseline, len points to the right of its start, right
        // after the page number.
        canvas.addTemplate(pageNumberTemplate, rectan.getLeft(40) + len, rectan.getBottom(30));
        canvas.beginText();
        canvas.setFontAndSize(baseFont, 8);
        // Alignment 2 right-aligns the timestamp 40 points in from the right edge. formatTimestamp
        // runs for each page, so pages closed in different minutes can show different times.
        canvas.showTextAligned(2, printDateText + ": " + formatTimestamp(), rectan.getRight(40), rectan.getBottom(30), 0);
        canvas.endText();
    }
    /**
     * The date part uses the user's date format from the context. The time part is 24-hour, with
     * the minute padded to two digits and the hour unpadded, for example 9:05 or 14:30.
     */
    public final String formatTimestamp() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        String dateString = dateFormat.format(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String timeString;
        if (minute < 10)
            timeString = "" + hour + ":0" + minute;
        else
            timeString = "" + hour + ":" + minute;
        //Now create the formatted timestamp
        return dateString + " " + timeString;
    }
    @Override
    public void onStartPage(PdfWriter writer, Document document)
    {
        super.onStartPage(writer, document);

        BaseFont f = null;
        try
        {
            // The header font uses Cp1250, like the footer's, and is created again on
            // every call. If it fails, f stays null and the fonts below get a null base font.
            f = BaseFont.createFont("res/font/robotoregular.ttf", "Cp1250", true);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
            FileLog.e("PdfCreator",e.getMessage());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            FileLog.e("PdfCreator",e.getMessage());
        }
        new Font(f, 13, Font.NORMAL);
        Font subtitleFont = new Font(f, 13, Font.ITALIC);
        // The subtitle is drawn in a mid grey, and the title in a larger bold font.
        subtitleFont.setColor(new Color(92, 92, 92));
        Font hugeTitleFont = new Font(f, 16, Font.BOLD);
        Rectangle rectan = document.getPageSize();

        float pageWidth = rectan.getWidth();
        // Two columns share the table width 16:10; for example, 260 points splits into 160 and
        // 100.
        PdfPTable table = new PdfPTable(2);
        try {
            table.setWidths(new int[]{16, 10});
            table.setTotalWidth((float) (pageWidth * 0.9));
        } catch (DocumentException e) {
            e.printStackTrace();
            FileLog.e("PdfCreator",e.getMessage());
        }


        Image gmImage = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the bounds, so the logo's pixel size is known without
            // allocating a bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_report_logo, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            float quality = 30;
            // The logo keeps its aspect ratio at 35% of rectan.getWidth(): a 400x200 image with a
            // width of 600 becomes 210 by 105.
            float desiredScale = (float) (0.35 * rectan.getWidth());
            float desiredHeight = imageHeight * (desiredScale / imageWidth);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            //This is the bitmap with the right size / bytes
            Bitmap bitmap = BitmapHandler.decodeSampledBitmapFromResource(context.getResources(), R.drawable.pdf_report_logo, desiredScale, desiredHeight);
            // PNG is lossless, so Android ignores the quality value here.
            bitmap.compress(Bitmap.CompressFormat.PNG, (int) quality, stream);
            byte[] byteArray = stream.toByteArray();
            gmImage = Image.getInstance(byteArray);
            // The PDF image is set to the computed size whatever the pixel size of the decoded
            // bitmap.
            gmImage.scaleAbsolute(desiredScale, desiredHeight);
        }
        catch (BadElementException e)
        {
            e.printStackTrace();
            FileLog.e("PdfCreator",e.getMessage());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            FileLog.e("PdfCreator",e.getMessage());
        }

        String subtitle = this.subtitle;
        Phrase htitle = new Phrase(subtitle, subtitleFont);
        PdfPCell tCell = new PdfPCell(htitle);
        tCell.setVerticalAlignment(5);
        tCell.setHorizontalAlignment(5);

        tCell.setBorder(0);

        Phrase ttitle = new Phrase(title, hugeTitleFont);

        PdfPCell titleCell = new PdfPCell(ttitle);
        titleCell.setVerticalAlignment(5);
        titleCell.setHorizontalAlignment(5);

        // Border 2 draws only the bottom edge, 1 point wide, under the title; the logo cell gets
        // the same.
        titleCell.setBorder(2);
        titleCell.setBorderWidth(1.0f);
        titleCell.setPadding(2.0f);

        PdfPCell logoCell;
        if (gmImage != null) {
            gmImage.setSpacingAfter(5.0f);
            logoCell = new PdfPCell(gmImage);
            logoCell.setPadding(2.0f);
        }
        else {
            // Without a logo, an empty cell keeps the same two-column, two-row layout.
            Phrase dict = new Phrase("", hugeTitleFont);
            logoCell = new PdfPCell(dict);
        }

        logoCell.setHorizontalAlignment(5);
        logoCell.setVerticalAlignment(5);
        logoCell.setBorder(2);
        logoCell.setBorderWidth(1.0f);
        // The logo spans both rows. The cells then fill row one with the subtitle and logo, and
        // row two with the title beside the logo.
        logoCell.setRowspan(2);


        table.addCell(tCell);
        table.addCell(logoCell);

        table.addCell(titleCell);


        table.setWidthPercentage(100);
        table.setSpacingBefore(15.0f);
        table.setSpacingAfter(20.0f);


        try {
            // Adding the table as each page starts places it at the top of every page.
            document.add(table);
        } catch (DocumentException e) {
            e.printStackTrace();
            FileLog.e("PdfCreator",e.getMessage());
        }

        }

    @Override
    public void onCloseDocument(PdfWriter writer, Document document)
    {
        super.onCloseDocument(writer, document);
        // onEndPage draws this one template after every footer, so the number written here
        // appears on all pages.
        pageNumberTemplate.beginText();
        pageNumberTemplate.setFontAndSize(baseFont, 8);

        pageNumberTemplate.setTextMatrix(0.0f, 0.0f);
        // The writer's count is reduced by one before printing, so 4 becomes 3.
        int pageN = writer.getPageNumber() - 1;
        pageNumberTemplate.showText(pageN + "");
        pageNumberTemplate.endText();
    }
}
