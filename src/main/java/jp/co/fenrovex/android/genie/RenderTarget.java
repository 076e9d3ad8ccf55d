package jp.co.fenrovex.android.genie;

import jp.co.fenrovex.android.genie.pdf.PDFDocument;

/**
 * This class is used to specify the rendering target to <code>RenderStep</code>
 * @see RenderStep
 */
public class RenderTarget {
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Variable declarations
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private PDFDocument pdfDocument_ = null;        /*!< @brief PDFDocument instance */

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Property definitions
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @name   Get Method(Setting recording order)
     */
    //@{
    /**
     * @return <code>true</code> if pdf target, <code>false</code> otherwise
     * @throws n/a
     */
    boolean isPDFTarget() {
        // Instances come only from createPDFTarget, which hands out only objects holding a
        // document, so this is true for any instance a caller gets.
        return pdfDocument_ != null;
    }

    /**
     * @return PDFDocument instance
     * @throws n/a
     */
    PDFDocument getPdfDocument() {
        return pdfDocument_;
    }
        //@}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private RenderTarget() {
    }

    /**
     * Worker function of constructor
     * @param  pdfDocument PDFDocument instance
     */
    private RenderTarget(PDFDocument pdfDocument) {
        this();

        // A null document throws here. createPDFTarget turns this into a null return.
        if (pdfDocument == null)
            throw new IllegalArgumentException("Invalid pdf document");
        pdfDocument_ = pdfDocument;
    }

    /**
     * @name   Set Creating an RenderTarget object Method
     */
        //@{
    /**
     * Creating an RenderTarget object Method[PDF document version]
     * @param  pdfDocument PDFDocument instance
     * @return RenderTarget object, or null if the document is invalid
     */
    public static RenderTarget createPDFTarget(PDFDocument pdfDocument) {
        // Returns null instead of throwing when the document is null, so callers must test the
        // result before use.
        RenderTarget renderTarget = null;
        try{
            renderTarget = new RenderTarget(pdfDocument);
        }catch (IllegalArgumentException ex){
            renderTarget = null;
        }
        return renderTarget;
    }
    //@}
}
