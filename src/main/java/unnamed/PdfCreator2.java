package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import hu.ralnovik.general.BitmapHandler;
import hu.ralnovik.sync.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Page decorator for PDF reports: a header table with subtitle, title and logo, and a footer with
 * app name, version, preparer, page number and print time.
 */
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
    public void c(PdfWriter writer, PdfDocument document)
    {
        super.c(writer, document);
        try {
            // This footer font uses Cp1252 and is embedded. If creation fails, the error is only
            // logged and baseFont and pageNumberTemplate stay null, yet d and i use both.
            baseFont = BaseFont.createFont("res/font/robotoregular.ttf", "Cp1252", true);

            canvas = writer.j1();
            // template that receives the total page count when the document is closed
            pageNumberTemplate = canvas.W(50, 50);
        } catch (DocumentException e) {
            FileLog.e("PdfCreator", e.getMessage());
        } catch (IOException e) {
            FileLog.e("PdfCreator", e.getMessage());
        }
    }
    @Override
    public void d(PdfWriter writer, PdfDocument document) {
        super.d(writer, document);
        int pageN = writer.h1();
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
        // With package info, the text ends in "pageN / " and the template drawn after it adds the
        // total, e.g. "<app>, <version>, <preparedBy>: 3 / 12".
        if (packageInfo != null)
            footer = footer + ", " + packageInfo.versionName + ", " + footer2 + ": " + pageN + " / ";
        else
            footer = footer +  ", " + footer2 + ": " + pageN;
        // Width of the footer text at size 8; the page total template is drawn this far to the
        // right of where the footer starts.
        float len = baseFont.x(footer,8);

        Rectangle rectan = document.x0();
        canvas.R1(100,100,100);
        canvas.C();
        canvas.q1(baseFont, 8);
        canvas.V1(rectan.D(40), rectan.z(30));
        canvas.c2(footer);
        canvas.g0();
        canvas.o(pageNumberTemplate, rectan.D(40) + len, rectan.z(30));
        canvas.C();
        canvas.q1(baseFont, 8);
        // formatTimestamp reads the clock on each call, so pages finished in different minutes can
        // show different times.
        canvas.e2(2, printDateText + ": " + formatTimestamp(), rectan.F(40), rectan.z(30), 0);
        canvas.g0();
    }
    /**
     * The date uses the device's date format. The time is 24-hour with only the minute
     * zero-padded, e.g. 9:05 or 14:30.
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
    public void g(PdfWriter writer, PdfDocument document)
    {
        super.g(writer, document);

        BaseFont f = null;
        try
        {
            // The header font uses Cp1250, unlike the footer's Cp1252, and is created again on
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
        subtitleFont.r(new BaseColor(92, 92, 92));
        Font hugeTitleFont = new Font(f, 16, Font.BOLD);
        Rectangle rectan = document.x0();

        float pageWidth = rectan.L();
        PdfPTable table = new PdfPTable(2);
        try {
            table.z0(new int[]{16, 10});
            // The value passed is 90% of pageWidth, e.g. 540 for a width of 600.
            table.w0((float) (pageWidth * 0.9));
        } catch (DocumentException e) {
            e.printStackTrace();
            FileLog.e("PdfCreator",e.getMessage());
        }


        Image gmImage = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the image size without allocating pixels, so the scaled
            // size can be computed first.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), 2131231235, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            float quality = 30;
            // The logo keeps its aspect ratio at 35% of rectan.L(): a 400x200 image with a width
            // of 600 becomes 210 by 105.
            float desiredScale = (float) (0.35 * rectan.L());
            float desiredHeight = imageHeight * (desiredScale / imageWidth);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            //This is the bitmap with the right size / bytes
            Bitmap bitmap = BitmapHandler.decodeSampledBitmapFromResource(context.getResources(), 2131231235, desiredScale, desiredHeight);
            // PNG is lossless, so the compressor ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, (int) quality, stream);
            byte[] byteArray = stream.toByteArray();
            gmImage = Image.getInstance(byteArray);
            gmImage.W0(desiredScale, desiredHeight);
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
        PdfCell tCell = new PdfCell(htitle);
        tCell.Q0(5);
        tCell.J0(5);

        tCell.S(0);

        Phrase ttitle = new Phrase(title, hugeTitleFont);

        PdfCell titleCell = new PdfCell(ttitle);
        titleCell.Q0(5);
        titleCell.J0(5);

        titleCell.S(2);
        titleCell.V(1.0f);
        titleCell.L0(2.0f);

        PdfCell logoCell;
        // If the logo could not be loaded, an empty phrase takes its place, so the table still
        // gets the same number of cells.
        if (gmImage != null) {
            gmImage.o1(5.0f);
            logoCell = new PdfCell(gmImage);
            logoCell.L0(2.0f);
        }
        else {
            Phrase dict = new Phrase("", hugeTitleFont);
            logoCell = new PdfCell(dict);
        }

        logoCell.J0(5);
        logoCell.Q0(5);
        logoCell.S(2);
        logoCell.V(1.0f);
        logoCell.N0(2);


        // Cells are added in the order subtitle, logo, title, into a two-column table.
        table.a(tCell);
        table.a(logoCell);

        table.a(titleCell);


        table.x0(100);
        table.t0(15.0f);
        table.s0(20.0f);


        try {
            // The header table is added again each time this method runs; failure is only logged.
            document.e(table);
        } catch (DocumentException e) {
            e.printStackTrace();
            FileLog.e("PdfCreator",e.getMessage());
        }

        }

    @Override
    public void i(PdfWriter writer, PdfDocument document)
    {
        super.i(writer, document);
        // d draws this one template after every footer, so the number written here appears on all
        // pages.
        pageNumberTemplate.C();
        pageNumberTemplate.q1(baseFont, 8);

        pageNumberTemplate.V1(0.0f, 0.0f);
        // One is subtracted from the writer's count before it is written, e.g. 13 gives 12.
        int pageN = writer.v1() - 1;
        pageNumberTemplate.c2(pageN + "");
        pageNumberTemplate.g0();
    }
}
