package com.lorvadex.utilities.media;

/**
 * Declared final so it cannot be subclassed; it declares no constructor, so Java supplies a public
 * default one.
 */
public final class MediaTypes
{
    // **********************************************************
    // *                                                        *
    // *             Application Media Types                    *
    // *             -----------------------                    *
    // *                                                        *
    // **********************************************************

    public static final MediaType Any                       = new MediaType("*",           "*");
    /**
     * Three-argument form: the suffix follows a +, so toString gives application/atom+xml, and
     * parsing that text yields the same three parts.
     */
    public static final MediaType ApplicationAtomXml        = new MediaType("application", "atom",         "xml");
    public static final MediaType ApplicationDashXml        = new MediaType("application", "dash",         "xml");
    /**
     * Two-argument form: the suffix is built from null, just as parse() leaves it for text without
     * a +, and the hyphen stays inside the subtype.
     */
    public static final MediaType ApplicationFontWoff       = new MediaType("application", "font-woff");
    public static final MediaType ApplicationGzip           = new MediaType("application", "gzip");
    public static final MediaType ApplicationJavascript     = new MediaType("application", "javascript");
    public static final MediaType ApplicationJson           = new MediaType("application", "json");
    public static final MediaType ApplicationOctetStream    = new MediaType("application", "octet-stream");
    public static final MediaType ApplicationOgg            = new MediaType("application", "ogg");
    public static final MediaType ApplicationPostscript     = new MediaType("application", "postscript");
    public static final MediaType ApplicationRdfXml         = new MediaType("application", "rdf",          "xml");
    public static final MediaType ApplicationRssXml         = new MediaType("application", "rss",          "xml");
    public static final MediaType ApplicationSoapXml        = new MediaType("application", "soap",         "xml");
    /**
     * Here xml is the subtype and there is no suffix, so this constant is not equal to
     * ApplicationAtomXml even though both mention xml.
     */
    public static final MediaType ApplicationXml            = new MediaType("application", "xml");
    public static final MediaType ApplicationXmlDtd         = new MediaType("application", "xml-dtd");
    public static final MediaType ApplicationZip            = new MediaType("application", "zip");

    // **********************************************************
    // *                                                        *
    // *             Audio Media Types                          *
    // *             -----------------                          *
    // *                                                        *
    // **********************************************************

    public static final MediaType AudioBasic                = new MediaType("audio",       "basic");
    public static final MediaType AudioFlac                 = new MediaType("audio",       "flac");
    /**
     * The subtype keeps its capital L as written; how it compares with l24 is decided by
     * CaseInsensitiveString, which holds every part.
     */
    public static final MediaType AudioL24                  = new MediaType("audio",       "L24");
    public static final MediaType AudioMp4                  = new MediaType("audio",       "mp4");
    public static final MediaType AudioMpeg                 = new MediaType("audio",       "mpeg");
    public static final MediaType AudioOgg                  = new MediaType("audio",       "ogg");
    public static final MediaType AudioOpus                 = new MediaType("audio",       "opus");
    /**
     * Dots, as in vnd.wave, are plain subtype characters; neither parse nor toString treats them
     * specially.
     */
    public static final MediaType AudioVndWave              = new MediaType("audio",       "vnd.wave");
    public static final MediaType AudioVorbis               = new MediaType("audio",       "vorbis");

    // **********************************************************
    // *                                                        *
    // *             Image Media Types                          *
    // *             -----------------                          *
    // *                                                        *
    // **********************************************************

    public static final MediaType ImageBmp                  = new MediaType("image",       "bmp");
    public static final MediaType ImageGif                  = new MediaType("image",       "gif");
    public static final MediaType ImageJpeg                 = new MediaType("image",       "jpeg");
    public static final MediaType ImagePjpeg                = new MediaType("image",       "pjpeg");
    public static final MediaType ImagePng                  = new MediaType("image",       "png");
    /**
     * The only image constant with a suffix, so toString gives image/svg+xml, and it differs from
     * an image/svg built without one.
     */
    public static final MediaType ImageSvgXml               = new MediaType("image",       "svg",          "xml");
    public static final MediaType ImageTiff                 = new MediaType("image",       "tiff");
    public static final MediaType ImageVndDjvu              = new MediaType("image",       "vnd.djvu");

    // **********************************************************
    // *                                                        *
    // *             Multipart Media Types                      *
    // *             ---------------------                      *
    // *                                                        *
    // **********************************************************

    public static final MediaType MultipartAlternative      = new MediaType("multipart",   "alternative");
    public static final MediaType MultiPartEncrypted        = new MediaType("multipart",   "encrypted");
    /**
     * form-data is a single subtype, since parsing splits only at the first / and at a + after it.
     */
    public static final MediaType MultipartFormData         = new MediaType("multipart",   "form-data");
    public static final MediaType MultipartMixed            = new MediaType("multipart",   "mixed");
    public static final MediaType MultipartRelated          = new MediaType("multipart",   "related");
    public static final MediaType MultipartSigned           = new MediaType("multipart",   "signed");

    // **********************************************************
    // *                                                        *
    // *             Text Media Types                           *
    // *             ----------------                           *
    // *                                                        *
    // **********************************************************

    public static final MediaType TextCmd                   = new MediaType("text", "cmd");
    /**
     * Every text constant uses the two-argument form, so none has a suffix. TextJson and
     * ApplicationJson differ in top-level type and are not equal, and the same holds for TextXml
     * and ApplicationXml and for TextJavascript and ApplicationJavascript.
     */
    public static final MediaType TextCss                   = new MediaType("text", "css");
    public static final MediaType TextCsv                   = new MediaType("text", "csv");
    public static final MediaType TextHtml                  = new MediaType("text", "html");
    public static final MediaType TextMarkdown              = new MediaType("text", "markdown");
    public static final MediaType TextJavascript            = new MediaType("text", "javascript");
    public static final MediaType TextJson                  = new MediaType("text", "json");
    public static final MediaType TextPlain                 = new MediaType("text", "plain");
    public static final MediaType TextRtf                   = new MediaType("text", "rtf");
    public static final MediaType TextVcard                 = new MediaType("text", "vcard");
    public static final MediaType TextXml                   = new MediaType("text", "xml");

    // **********************************************************
    // *                                                        *
    // *             Video Media Types                          *
    // *             -----------------                          *
    // *                                                        *
    // **********************************************************

    public static final MediaType VideoAvi                  = new MediaType("video",       "avi");
    /**
     * Subtypes with an x- prefix are stored exactly as written; the prefix is part of the subtype
     * text and is not split off.
     */
    public static final MediaType VideoFlv                  = new MediaType("video",       "x-flv");
    public static final MediaType VideoMp4                  = new MediaType("video",       "mp4");
    public static final MediaType VideoMpeg                 = new MediaType("video",       "mpeg");
    public static final MediaType VideoOgg                  = new MediaType("video",       "ogg");
    public static final MediaType VideoQuicktime            = new MediaType("video",       "quicktime");
    public static final MediaType VideoMatroska             = new MediaType("video",       "x-matroska");
    public static final MediaType VideoMsWmv                = new MediaType("video",       "x-ms-wmv");
    public static final MediaType VideoWebm                 = new MediaType("video",       "webm");
}
