/*
 * Builds a PDF report with OpenPDF on a background thread: a scaled logo, then up to two titled
 * two-column tables. Callers call configure, which creates the Document and resolves the table
 * colour. They may then call setFirstTable, setSecondTable and setCallback, and finally start. The
 * documentWriter runnable reads these shared public fields on a new thread, writes outputFile, and
 * calls callback.notifyReset() whether writing succeeded or failed. configure must run before
 * start, because document, outputFile and context are only set there.
 */
package hu.ralnovik.pdf;

import android.content.Context;
import android.graphics.Color;

import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import hu.ralnovik.sync.FileLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import unnamed.PdfCreator2;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.Document;
import unnamed.ListUpdateCallback;

public class PdfCreator {

    public String logoPath;
    public String companyName, reportTitle;
    public Context context;
    /**
     * Runs on the worker thread that start creates. Any existing output file is removed first. The
     * page event and margins are applied before document.open(), so the first page already uses
     * them.
     */
    public Runnable documentWriter = new Runnable() {
        @Override
        public void run() {
            FileOutputStream fos = null;
            try {
                if(outputFile.exists())
                    outputFile.delete();

                fos = new FileOutputStream(outputFile);
                PdfWriter writer = PdfWriter.getInstance(document, fos);
                // The page event receives the report metadata from configure and is registered
                // before open, so it sees every page.
                writer.setPageEvent(new PdfCreator2(context, reportTitle, companyName, reportAuthor, reportSubject));
                // Margins are given as left, right, top and bottom. The 30 + 30 subtracted in the
                // logo width below matches the left and right margins.
                document.setMargins(30, 30, 25, 55);
                document.open();

                Image logo = Image.getInstance(logoPath);
                // Example: if document.getPageSize().getWidth() is 600, logoWidth is 600 * 0.8 - 60 =
                // 420. The second argument scales logo.getHeight() by the same factor, logoWidth /
                // logo.getWidth(), so the logo keeps its proportions.
                float logoWidth = document.getPageSize().getWidth() * 0.8f - (30+30);
                logo.scaleAbsolute(logoWidth, (logoWidth / logo.getWidth()) * logo.getHeight());
                logo.setAlignment(5);
                logo.setSpacingAfter(30);
                document.add(logo);

                // The font is embedded (third argument true) and uses the Cp1250 encoding. All
                // three fonts share this base font and differ only in size and style.
                BaseFont baseFont = BaseFont.createFont("res/font/robotoregular.ttf", BaseFont.CP1250, true);

                Font normalFont = new Font(baseFont, 12, Font.NORMAL);
                Font boldFont = new Font(baseFont, 12, Font.BOLD);
                Font titleFont = new Font(baseFont, 14, Font.BOLD);

                // hasFirstTable is true only if setFirstTable received a non-empty left list.
                // Otherwise the whole section, title included, is left out.
                if (hasFirstTable) {
                    Paragraph sectionTitle = new Paragraph(firstSectionTitle, titleFont);
                    sectionTitle.setIndentationLeft(30f);
                    sectionTitle.setSpacingAfter(20f);
                    document.add(sectionTitle);

                    // Relative widths of 10:15 give the left column 40% of the table width and the
                    // right column 60%.
                    PdfPTable table = new PdfPTable(2);
                    table.setWidths(new int[]{10, 15});
                    table.setSpacingBefore(25f);
                    table.setSpacingAfter(25f);

                    PdfPCell hCell = new PdfPCell(new Phrase(firstHeaderLeft, boldFont));
                    // tableColor is an Android ARGB int. It is split into red, green and blue to
                    // build the java.awt.Color that OpenPDF expects, so alpha is dropped.
                    hCell.setBackgroundColor(new java.awt.Color(Color.red(tableColor), Color.green(tableColor), Color.blue(tableColor)));
                    hCell.setPadding(4);hCell.setBorder(3);hCell.setBorderWidth(0.15f);
                    table.addCell(hCell);

                    hCell = new PdfPCell(new Phrase(firstHeaderRight, boldFont));
                    hCell.setBackgroundColor(new java.awt.Color(Color.red(tableColor), Color.green(tableColor), Color.blue(tableColor)));
                    hCell.setPadding(4);hCell.setBorder(3);hCell.setBorderWidth(0.15f);
                    table.addCell(hCell);

                    // Row i pairs firstLeftValues[i] with firstRightValues[i]. The right list must
                    // have at least as many items as the left list, otherwise get() throws and the
                    // catch block ends the run.
                    for (int i = 0; i < firstLeftValues.size(); i++) {
                        PdfPCell leftCell = new PdfPCell(new Phrase(firstLeftValues.get(i), normalFont));
                        leftCell.setPadding(4);leftCell.setBorder(2);leftCell.setBorderWidth(0.15f);
                        table.addCell(leftCell);

                        PdfPCell rightCell = new PdfPCell(new Phrase(firstRightValues.get(i), normalFont));
                        rightCell.setPadding(4);rightCell.setBorder(2);rightCell.setBorderWidth(0.15f);
                        table.addCell(rightCell);
                    }

                    // These calls replace the spacing set when the table was created, so the table
                    // ends up with 10 before and 25 after.
                    table.setSpacingBefore(10f);
                    table.setSpacingAfter(25f);

                    document.add(table);
                }

                if (hasSecondTable) {
                    Paragraph sectionTitle = new Paragraph(secondSectionTitle, titleFont);
                    sectionTitle.setIndentationLeft(30f);
                    sectionTitle.setSpacingAfter(20f);
                    document.add(sectionTitle);

                    PdfPTable table2 = new PdfPTable(2);
                    table2.setWidths(new int[]{10, 15});
                    table2.setSpacingBefore(25f);
                    table2.setSpacingAfter(25f);

                    PdfPCell hCell = new PdfPCell(new Phrase(secondHeaderLeft, boldFont));
                    hCell.setBackgroundColor(new java.awt.Color(Color.red(tableColor), Color.green(tableColor), Color.blue(tableColor)));
                    hCell.setPadding(4);hCell.setBorder(3);hCell.setBorderWidth(0.15f);
                    table2.addCell(hCell);

                    hCell = new PdfPCell(new Phrase(secondHeaderRight, boldFont));
                    hCell.setBackgroundColor(new java.awt.Color(Color.red(tableColor), Color.green(tableColor), Color.blue(tableColor)));
                    hCell.setPadding(4);hCell.setBorder(3);hCell.setBorderWidth(0.15f);
                    table2.addCell(hCell);

                    for (int i = 0; i < secondLeftValues.size(); i++) {
                        PdfPCell leftCell = new PdfPCell(new Phrase(secondLeftValues.get(i), normalFont));
                        leftCell.setPadding(4);leftCell.setBorder(2);leftCell.setBorderWidth(0.15f);
                        table2.addCell(leftCell);

                        PdfPCell rightCell = new PdfPCell(new Phrase(secondRightValues.get(i), normalFont));
                        rightCell.setPadding(4);rightCell.setBorder(2);rightCell.setBorderWidth(0.15f);
                        table2.addCell(rightCell);
                    }

                    table2.setSpacingBefore(10f);
                    table2.setSpacingAfter(25f);

                    document.add(table2);
                }

                // Closing the document writes out the finished PDF. Nothing appears complete in
                // the file until this point.
                document.close();

                // The callback runs on the worker thread, not the caller's thread.
                if (callback != null)
                    callback.notifyReset();
            } catch (Exception e) {
                // Any failure, such as an unreadable logo, a missing font or mismatched lists,
                // ends up here. The document and stream are closed on a best-effort basis, and the
                // output file may be left partly written.
                e.printStackTrace();
                FileLog.e("PdfCreator", "documentCreator - exception: " + e.getMessage());
                try { if (document.isOpen()) document.close(); } catch (Exception ignored) {}
                try { if (fos != null) fos.close(); } catch (Exception ignored) {}
                if (callback != null)
                    callback.notifyReset();
            }
        }
    };
    public File outputFile;
    public Document document;
    /**
     * Stays null unless setCallback is called, in which case no completion notice is sent.
     */
    public ListUpdateCallback callback = null;

    public String firstSectionTitle, secondSectionTitle;
    public String firstHeaderLeft, firstHeaderRight, secondHeaderLeft, secondHeaderRight;
    public List<String> firstLeftValues, firstRightValues, secondLeftValues, secondRightValues;
    /**
     * These flags are only ever set to true. A later call with an empty left list does not clear a
     * table that was set earlier.
     */
    public boolean hasFirstTable = false, hasSecondTable = false;
    public int tableColor;
    public String reportAuthor;
    public String reportSubject;

    /**
     * Returns at once. Completion is signalled only through callback.
     */
    public void start() {
        Thread th = new Thread(documentWriter);
        th.start();
    }

    /**
     * passedName becomes the second section title and fieldName the first. tableColor is a colour
     * resource id, resolved here into an ARGB int. Each call creates a fresh Document, so
     * configure is needed before each report.
     */
    public void configure(
            String companyName,
            String reportTitle,
            String passedName,
            String fieldName,
            String logoPath,
            Context context,
            String reportAuthor,
            String reportSubject,
            File output,
            int tableColor
    ) {
        this.companyName = companyName;
        this.reportTitle = reportTitle;
        this.secondSectionTitle = passedName;
        this.firstSectionTitle = fieldName;
        this.logoPath = logoPath;
        this.context = context;
        this.outputFile = output;

        document = new Document();

        this.reportAuthor = reportAuthor;
        this.reportSubject = reportSubject;

        this.tableColor = context.getResources().getColor(tableColor);
    }

    public void setCallback(ListUpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores references to the lists rather than copies, so changing them before the writer thread
     * reads them changes the table. leftValues must not be null, because its size is checked here.
     */
    public void setFirstTable(
            String leftHeader,
            String rightHeader,
            List<String> leftValues,
            List<String> rightValues
    ) {
        this.firstHeaderLeft = leftHeader;
        this.firstHeaderRight = rightHeader;
        this.firstLeftValues = leftValues;
        this.firstRightValues = rightValues;

        if (leftValues.size() > 0)
            hasFirstTable = true;
    }

    /**
     * Follows the same rules as setFirstTable, but for the second section.
     */
    public void setSecondTable(
            String leftHeader,
            String rightHeader,
            List<String> leftValues,
            List<String> rightValues
    ) {
        this.secondHeaderLeft = leftHeader;
        this.secondHeaderRight = rightHeader;
        this.secondLeftValues = leftValues;
        this.secondRightValues = rightValues;

        if (leftValues.size() > 0)
            hasSecondTable = true;
    }
}
