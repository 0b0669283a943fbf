/*
 * Maps an ID3v2 frame identifier string to the matching jaudiotagger frame body class and builds
 * an instance in one of three ways: by reading frame data from a byte buffer, as an empty body, or
 * by converting an existing body. The three static getInstance overloads share no state and need
 * no call order. Each is a single switch over the identifier in which a three-character identifier
 * and its four-character counterparts fall through to the same constructor. Identifiers not listed
 * go to the default branch, which yields a FrameBodyUnsupported. The converting overload casts the
 * given body to the type its target constructor accepts, so a body of another class fails with
 * ClassCastException.
 */
package org.sollefen.tag.id3.framebody;

import java.nio.ByteBuffer;

import org.jaudiotagger.tag.InvalidTagException;
import org.jaudiotagger.tag.id3.framebody.*;

/**
 * Creates the correct frame body type for a particular identifier.
 */
public class FrameBodyFactory
{
    /**
     * This method takes an identifier and returns an instance of the appropriate
     * class. If the identifier is not supported it will return an instance of
     * FrameBodyUnsupported.
     * This is the factory method for creating a frame body reading in data from the buffer
     *
     * @param identifier of frame within tag
     * @return the frame body read from the buffer
     * @throws InvalidTagException if the body could not be read
     */
    public static AbstractID3v2FrameBody getInstance(String identifier,
                                                      ByteBuffer sourceByteBuffer, int frameSize) throws InvalidTagException
    {
        //Three character (v2.2) identifiers map to the same body as their later counterparts
        switch (identifier)
        {
            // Matching uses String.equals, so it is exact and case sensitive. "TPE2" reaches this
            // branch, but "tpe2", or "TPE2" with a trailing space, falls to the default and yields
            // FrameBodyUnsupported. A null identifier throws NullPointerException before any case
            // is tried, because a string switch calls hashCode on its argument.
            case "TP2":
            case "TPE2":
                // The buffer and frameSize go unchanged to the body's reading constructor, which
                // takes the frame data from the buffer. Nothing is read in the factory itself, so
                // where the buffer position ends up after return is decided by that constructor.
                return new FrameBodyTPE2(sourceByteBuffer, frameSize);

            // Each identifier may appear only once in a switch, because Java rejects duplicate
            // case labels at compile time. Two identifiers share a body only by falling through,
            // as TAL and TALB do here.
            case "TAL":
            case "TALB":
                return new FrameBodyTALB(sourceByteBuffer, frameSize);

            case "TP1":
            case "TPE1":
                return new FrameBodyTPE1(sourceByteBuffer, frameSize);

            case "PIC":
            case "APIC":
                // The factory never compares frameSize with the buffer's remaining bytes, so any
                // bounds handling for a short or oversized frame is left to the body constructor.
                // Any InvalidTagException it throws passes straight to the caller.
                return new FrameBodyAPIC(sourceByteBuffer, frameSize);

            case "CRA":
            case "AENC":
                return new FrameBodyAENC(sourceByteBuffer, frameSize);

            case "TBP":
            case "TBPM":
                return new FrameBodyTBPM(sourceByteBuffer, frameSize);

            case "COM":
            case "COMM":
                return new FrameBodyCOMM(sourceByteBuffer, frameSize);

            case "TCM":
            case "TCOM":
                return new FrameBodyTCOM(sourceByteBuffer, frameSize);

            case "TPE":
            case "TPE3":
                return new FrameBodyTPE3(sourceByteBuffer, frameSize);

            case "TT1":
            case "TIT1":
                return new FrameBodyTIT1(sourceByteBuffer, frameSize);

            case "TCR":
            case "TCOP":
                return new FrameBodyTCOP(sourceByteBuffer, frameSize);

            case "TEN":
            case "TENC":
                return new FrameBodyTENC(sourceByteBuffer, frameSize);

            // CRM has only its three-character form in this switch, so no four-character
            // identifier reaches FrameBodyCRM. A four-character spelling of it would fall to the
            // default branch.
            case "CRM":
                return new FrameBodyCRM(sourceByteBuffer, frameSize);

            case "EQU":
            case "EQU2":
                return new FrameBodyEQU2(sourceByteBuffer, frameSize);

            case "ETC":
            case "ETCO":
                return new FrameBodyETCO(sourceByteBuffer, frameSize);

            case "TFT":
            case "TFLT":
                return new FrameBodyTFLT(sourceByteBuffer, frameSize);

            case "GEO":
            case "GEOB":
                return new FrameBodyGEOB(sourceByteBuffer, frameSize);

            case "TCO":
            case "TCON":
                return new FrameBodyTCON(sourceByteBuffer, frameSize);

            case "TSS":
            case "TSSE":
                return new FrameBodyTSSE(sourceByteBuffer, frameSize);

            case "TKE":
            case "TKEY":
                return new FrameBodyTKEY(sourceByteBuffer, frameSize);

            case "IPL":
            case "IPLS":
                return new FrameBodyIPLS(sourceByteBuffer, frameSize);

            case "TRC":
            case "TSRC":
                return new FrameBodyTSRC(sourceByteBuffer, frameSize);

            case "TLA":
            case "TLAN":
                return new FrameBodyTLAN(sourceByteBuffer, frameSize);

            case "TLE":
            case "TLEN":
                return new FrameBodyTLEN(sourceByteBuffer, frameSize);

            case "LNK":
            case "LINK":
                return new FrameBodyLINK(sourceByteBuffer, frameSize);

            case "TXT":
            case "TEXT":
                return new FrameBodyTEXT(sourceByteBuffer, frameSize);

            case "TMT":
            case "TMED":
                return new FrameBodyTMED(sourceByteBuffer, frameSize);

            case "MLL":
            case "MLLT":
                // This body has no reading constructor, so the empty body reads the frame data.
                FrameBodyMLLT mpegLocationLookupTable = new FrameBodyMLLT();
                // The size is set before read so that the body already holds frameSize when it
                // takes its data from the buffer. Calling read first would leave it working with
                // whatever size the no-argument constructor set.
                mpegLocationLookupTable.setSize(frameSize);
                // This reads from the same buffer the other branches hand to their constructors.
                // An InvalidTagException raised here reaches the caller just as one from a reading
                // constructor would.
                mpegLocationLookupTable.read(sourceByteBuffer);
                // The body is returned only after both steps have run, so callers get a filled
                // body from this branch just as they do from the single-call branches.
                return mpegLocationLookupTable;

            case "MCI":
            case "MCDI":
                return new FrameBodyMCDI(sourceByteBuffer, frameSize);

            case "TOA":
            case "TOPE":
                return new FrameBodyTOPE(sourceByteBuffer, frameSize);

            case "TOF":
            case "TOFN":
                return new FrameBodyTOFN(sourceByteBuffer, frameSize);

            case "TOL":
            case "TOLY":
                return new FrameBodyTOLY(sourceByteBuffer, frameSize);

            case "TOT":
            case "TOAL":
                return new FrameBodyTOAL(sourceByteBuffer, frameSize);

            case "TDY":
            case "TDLY":
                return new FrameBodyTDLY(sourceByteBuffer, frameSize);

            case "CNT":
            case "PCNT":
                return new FrameBodyPCNT(sourceByteBuffer, frameSize);

            case "POP":
            case "POPM":
                return new FrameBodyPOPM(sourceByteBuffer, frameSize);

            case "TPB":
            case "TPUB":
                return new FrameBodyTPUB(sourceByteBuffer, frameSize);

            case "BUF":
            case "RBUF":
                return new FrameBodyRBUF(sourceByteBuffer, frameSize);

            case "RVA":
            case "RVA2":
                return new FrameBodyRVA2(sourceByteBuffer, frameSize);

            case "TP4":
            case "TPE4":
                return new FrameBodyTPE4(sourceByteBuffer, frameSize);

            case "REV":
            case "RVRB":
                return new FrameBodyRVRB(sourceByteBuffer, frameSize);

            case "TPA":
            case "TPOS":
                return new FrameBodyTPOS(sourceByteBuffer, frameSize);

            case "TPS":
            case "TSST":
                return new FrameBodyTSST(sourceByteBuffer, frameSize);

            case "SLT":
            case "SYLT":
                return new FrameBodySYLT(sourceByteBuffer, frameSize);

            case "STC":
            case "SYTC":
                return new FrameBodySYTC(sourceByteBuffer, frameSize);

            case "TDA":
            case "TDAT":
                return new FrameBodyTDAT(sourceByteBuffer, frameSize);

            case "TIM":
            case "TIME":
                return new FrameBodyTIME(sourceByteBuffer, frameSize);

            case "TT2":
            case "TIT2":
                return new FrameBodyTIT2(sourceByteBuffer, frameSize);

            case "TT3":
            case "TIT3":
                return new FrameBodyTIT3(sourceByteBuffer, frameSize);

            case "TOR":
            case "TORY":
                return new FrameBodyTORY(sourceByteBuffer, frameSize);

            case "TRK":
            case "TRCK":
                return new FrameBodyTRCK(sourceByteBuffer, frameSize);

            case "TRD":
            case "TRDA":
                return new FrameBodyTRDA(sourceByteBuffer, frameSize);

            case "TSI":
            case "TSIZ":
                return new FrameBodyTSIZ(sourceByteBuffer, frameSize);

            case "TYE":
            case "TYER":
                return new FrameBodyTYER(sourceByteBuffer, frameSize);

            case "UFI":
            case "UFID":
                return new FrameBodyUFID(sourceByteBuffer, frameSize);

            case "ULT":
            case "USLT":
                return new FrameBodyUSLT(sourceByteBuffer, frameSize);

            case "WAR":
            case "WOAR":
                return new FrameBodyWOAR(sourceByteBuffer, frameSize);

            case "WCM":
            case "WCOM":
                return new FrameBodyWCOM(sourceByteBuffer, frameSize);

            case "WCP":
            case "WCOP":
                return new FrameBodyWCOP(sourceByteBuffer, frameSize);

            case "WAF":
            case "WOAF":
                return new FrameBodyWOAF(sourceByteBuffer, frameSize);

            case "WRS":
            case "WORS":
                return new FrameBodyWORS(sourceByteBuffer, frameSize);

            case "WPB":
            case "WPUB":
                return new FrameBodyWPUB(sourceByteBuffer, frameSize);

            case "WAS":
            case "WOAS":
                return new FrameBodyWOAS(sourceByteBuffer, frameSize);

            case "TXX":
            case "TXXX":
                return new FrameBodyTXXX(sourceByteBuffer, frameSize);

            case "WXX":
            case "WXXX":
                return new FrameBodyWXXX(sourceByteBuffer, frameSize);

            case "TCP":
            case "TCMP":
                return new FrameBodyTCMP(sourceByteBuffer, frameSize);

            // Three labels share this body: the three-character form and two four-character forms.
            // Either XSOT or TSOT therefore yields a FrameBodyTSOT read from the same buffer, and
            // nothing in the result shows which spelling was used.
            case "TST":
            case "XSOT":
            case "TSOT":
                return new FrameBodyTSOT(sourceByteBuffer, frameSize);

            case "TSP":
            case "XSOP":
            case "TSOP":
                return new FrameBodyTSOP(sourceByteBuffer, frameSize);

            case "TSA":
            case "XSOA":
            case "TSOA":
                return new FrameBodyTSOA(sourceByteBuffer, frameSize);

            case "TS2":
            case "TSO2":
                return new FrameBodyTSO2(sourceByteBuffer, frameSize);

            case "TSC":
            case "TSOC":
                return new FrameBodyTSOC(sourceByteBuffer, frameSize);

            // From here to the default branch, each label is a four-character identifier with no
            // three-character alias. A three-character identifier that is not listed above
            // therefore goes to FrameBodyUnsupported.
            case "ASPI":
                return new FrameBodyASPI(sourceByteBuffer, frameSize);

            case "COMR":
                return new FrameBodyCOMR(sourceByteBuffer, frameSize);

            case "TDEN":
                return new FrameBodyTDEN(sourceByteBuffer, frameSize);

            case "ENCR":
                return new FrameBodyENCR(sourceByteBuffer, frameSize);

            case "TOWN":
                return new FrameBodyTOWN(sourceByteBuffer, frameSize);

            case "GRID":
                return new FrameBodyGRID(sourceByteBuffer, frameSize);

            case "TIPL":
                return new FrameBodyTIPL(sourceByteBuffer, frameSize);

            case "TMOO":
                return new FrameBodyTMOO(sourceByteBuffer, frameSize);

            case "TMCL":
                return new FrameBodyTMCL(sourceByteBuffer, frameSize);

            case "TDOR":
                return new FrameBodyTDOR(sourceByteBuffer, frameSize);

            case "OWNE":
                return new FrameBodyOWNE(sourceByteBuffer, frameSize);

            case "POSS":
                return new FrameBodyPOSS(sourceByteBuffer, frameSize);

            case "PRIV":
                return new FrameBodyPRIV(sourceByteBuffer, frameSize);

            case "TPRO":
                return new FrameBodyTPRO(sourceByteBuffer, frameSize);

            case "TRSN":
                return new FrameBodyTRSN(sourceByteBuffer, frameSize);

            case "TRSO":
                return new FrameBodyTRSO(sourceByteBuffer, frameSize);

            case "TDRL":
                return new FrameBodyTDRL(sourceByteBuffer, frameSize);

            case "SEEK":
                return new FrameBodySEEK(sourceByteBuffer, frameSize);

            case "SIGN":
                return new FrameBodySIGN(sourceByteBuffer, frameSize);

            case "TDTG":
                return new FrameBodyTDTG(sourceByteBuffer, frameSize);

            case "USER":
                return new FrameBodyUSER(sourceByteBuffer, frameSize);

            case "WPAY":
                return new FrameBodyWPAY(sourceByteBuffer, frameSize);

            // A string switch matches by value, not by position, and its labels are unique. A new
            // identifier can therefore go anywhere in the switch without changing which branch an
            // existing identifier reaches.
            case "TDRC":
                return new FrameBodyTDRC(sourceByteBuffer, frameSize);

            // Any identifier not matched above gets a FrameBodyUnsupported. It still receives the
            // buffer and frameSize, so an unknown frame is taken in through that class's reading
            // constructor rather than skipped here.
            default:
                return new FrameBodyUnsupported(sourceByteBuffer, frameSize);
        }
    }

     /**
     * Get instance of an empty frame body, without reading any data
     *
     *
     * @param identifier of frame within tag
     * @return the new empty frame body
     */
    public static AbstractID3v2FrameBody getInstance(String identifier)
    {
        // Uses the same identifier table as the reading overload, but every branch calls a
        // no-argument constructor. Nothing is read, no size is given, and unlike the reading
        // overload this method declares no InvalidTagException.
        switch (identifier)
        {
            // Every branch uses new, so each call returns a distinct object. Two calls with the
            // same identifier never share a body, and changing one leaves the other as it was.
            case "TP2":
            case "TPE2":
                return new FrameBodyTPE2();

            case "TAL":
            case "TALB":
                return new FrameBodyTALB();

            case "TP1":
            case "TPE1":
                return new FrameBodyTPE1();

            case "PIC":
            case "APIC":
                return new FrameBodyAPIC();

            case "CRA":
            case "AENC":
                return new FrameBodyAENC();

            case "TBP":
            case "TBPM":
                return new FrameBodyTBPM();

            case "COM":
            case "COMM":
                return new FrameBodyCOMM();

            case "TCM":
            case "TCOM":
                return new FrameBodyTCOM();

            case "TPE":
            case "TPE3":
                return new FrameBodyTPE3();

            case "TT1":
            case "TIT1":
                return new FrameBodyTIT1();

            case "TCR":
            case "TCOP":
                return new FrameBodyTCOP();

            case "TEN":
            case "TENC":
                return new FrameBodyTENC();

            // As in the reading switch, CRM is listed without a four-character form. Only the
            // exact string "CRM" produces an empty FrameBodyCRM here.
            case "CRM":
                return new FrameBodyCRM();

            case "EQU":
            case "EQU2":
                return new FrameBodyEQU2();

            case "ETC":
            case "ETCO":
                return new FrameBodyETCO();

            case "TFT":
            case "TFLT":
                return new FrameBodyTFLT();

            case "GEO":
            case "GEOB":
                return new FrameBodyGEOB();

            case "TCO":
            case "TCON":
                return new FrameBodyTCON();

            case "TSS":
            case "TSSE":
                return new FrameBodyTSSE();

            case "TKE":
            case "TKEY":
                return new FrameBodyTKEY();

            case "IPL":
            case "IPLS":
                return new FrameBodyIPLS();

            case "TRC":
            case "TSRC":
                return new FrameBodyTSRC();

            case "TLA":
            case "TLAN":
                return new FrameBodyTLAN();

            case "TLE":
            case "TLEN":
                return new FrameBodyTLEN();

            case "LNK":
            case "LINK":
                return new FrameBodyLINK();

            case "TXT":
            case "TEXT":
                return new FrameBodyTEXT();

            case "TMT":
            case "TMED":
                return new FrameBodyTMED();

            // No size or read step is needed here, unlike in the reading switch. The empty body is
            // returned straight from the same no-argument constructor that the reading path starts
            // from.
            case "MLL":
            case "MLLT":
                return new FrameBodyMLLT();

            case "MCI":
            case "MCDI":
                return new FrameBodyMCDI();

            case "TOA":
            case "TOPE":
                return new FrameBodyTOPE();

            case "TOF":
            case "TOFN":
                return new FrameBodyTOFN();

            case "TOL":
            case "TOLY":
                return new FrameBodyTOLY();

            case "TOT":
            case "TOAL":
                return new FrameBodyTOAL();

            case "TDY":
            case "TDLY":
                return new FrameBodyTDLY();

            case "CNT":
            case "PCNT":
                return new FrameBodyPCNT();

            case "POP":
            case "POPM":
                return new FrameBodyPOPM();

            case "TPB":
            case "TPUB":
                return new FrameBodyTPUB();

            case "BUF":
            case "RBUF":
                return new FrameBodyRBUF();

            case "RVA":
            case "RVA2":
                return new FrameBodyRVA2();

            case "TP4":
            case "TPE4":
                return new FrameBodyTPE4();

            case "REV":
            case "RVRB":
                return new FrameBodyRVRB();

            case "TPA":
            case "TPOS":
                return new FrameBodyTPOS();

            case "TPS":
            case "TSST":
                return new FrameBodyTSST();

            case "SLT":
            case "SYLT":
                return new FrameBodySYLT();

            case "STC":
            case "SYTC":
                return new FrameBodySYTC();

            case "TDA":
            case "TDAT":
                return new FrameBodyTDAT();

            case "TIM":
            case "TIME":
                return new FrameBodyTIME();

            case "TT2":
            case "TIT2":
                return new FrameBodyTIT2();

            case "TT3":
            case "TIT3":
                return new FrameBodyTIT3();

            case "TOR":
            case "TORY":
                return new FrameBodyTORY();

            case "TRK":
            case "TRCK":
                return new FrameBodyTRCK();

            case "TRD":
            case "TRDA":
                return new FrameBodyTRDA();

            case "TSI":
            case "TSIZ":
                return new FrameBodyTSIZ();

            case "TYE":
            case "TYER":
                return new FrameBodyTYER();

            case "UFI":
            case "UFID":
                return new FrameBodyUFID();

            case "ULT":
            case "USLT":
                return new FrameBodyUSLT();

            case "WAR":
            case "WOAR":
                return new FrameBodyWOAR();

            case "WCM":
            case "WCOM":
                return new FrameBodyWCOM();

            case "WCP":
            case "WCOP":
                return new FrameBodyWCOP();

            case "WAF":
            case "WOAF":
                return new FrameBodyWOAF();

            case "WRS":
            case "WORS":
                return new FrameBodyWORS();

            case "WPB":
            case "WPUB":
                return new FrameBodyWPUB();

            case "WAS":
            case "WOAS":
                return new FrameBodyWOAS();

            case "TXX":
            case "TXXX":
                return new FrameBodyTXXX();

            case "WXX":
            case "WXXX":
                return new FrameBodyWXXX();

            case "TCP":
            case "TCMP":
                return new FrameBodyTCMP();

            // XSOT and TSOT, along with the three-character form, all produce an empty
            // FrameBodyTSOT. The same grouping holds for the two groups below it.
            case "TST":
            case "XSOT":
            case "TSOT":
                return new FrameBodyTSOT();

            case "TSP":
            case "XSOP":
            case "TSOP":
                return new FrameBodyTSOP();

            case "TSA":
            case "XSOA":
            case "TSOA":
                return new FrameBodyTSOA();

            case "TS2":
            case "TSO2":
                return new FrameBodyTSO2();

            case "TSC":
            case "TSOC":
                return new FrameBodyTSOC();

            // As in the reading switch, these four-character-only labels have no alias. The set of
            // labels after this point matches the reading overload's, so an identifier known to
            // one overload is known to the other.
            case "ASPI":
                return new FrameBodyASPI();

            case "COMR":
                return new FrameBodyCOMR();

            case "TDEN":
                return new FrameBodyTDEN();

            case "ENCR":
                return new FrameBodyENCR();

            case "TOWN":
                return new FrameBodyTOWN();

            case "GRID":
                return new FrameBodyGRID();

            case "TIPL":
                return new FrameBodyTIPL();

            case "TMOO":
                return new FrameBodyTMOO();

            case "TMCL":
                return new FrameBodyTMCL();

            case "TDOR":
                return new FrameBodyTDOR();

            case "OWNE":
                return new FrameBodyOWNE();

            case "POSS":
                return new FrameBodyPOSS();

            case "PRIV":
                return new FrameBodyPRIV();

            case "TPRO":
                return new FrameBodyTPRO();

            case "TRSN":
                return new FrameBodyTRSN();

            case "TRSO":
                return new FrameBodyTRSO();

            case "TDRL":
                return new FrameBodyTDRL();

            case "SEEK":
                return new FrameBodySEEK();

            case "SIGN":
                return new FrameBodySIGN();

            case "TDTG":
                return new FrameBodyTDTG();

            case "USER":
                return new FrameBodyUSER();

            case "WPAY":
                return new FrameBodyWPAY();

            // The three switches list the same identifiers. Adding a label to only one of them
            // makes that identifier read into its own class but come out as FrameBodyUnsupported
            // from the other overloads.
            case "TDRC":
                return new FrameBodyTDRC();

            // Unknown identifiers get an empty FrameBodyUnsupported, matching the default of the
            // reading overload. The caller never receives null from this method.
            default:
                return new FrameBodyUnsupported();
        }
    }

 /**
     * Get instance when there is an already existing framebody that you want to use to create the new one (convert
     * from another version).
     *
     * @param identifier of the new frame
     * @param body existing frame body to copy from
     * @return the new frame body
     */
    public static AbstractID3v2FrameBody getInstance(String identifier,
                                                 AbstractID3v2FrameBody body)
    {
        // Each branch casts body to the class its target constructor accepts, usually the same
        // class as the result. A body of any other class throws ClassCastException at the cast,
        // before the constructor runs. For example, getInstance("TALB", a FrameBodyTPE1) throws
        // instead of returning a FrameBodyTALB.
        switch (identifier) {
            case "TP2":
            case "TPE2":
                // A three-character identifier and its four-character form give the same result
                // class here. The result class is therefore the same whichever version's
                // identifier is passed.
                return new FrameBodyTPE2((FrameBodyTPE2) body);

            case "TAL":
            case "TALB":
                return new FrameBodyTALB((FrameBodyTALB) body);

            case "TP1":
            case "TPE1":
                return new FrameBodyTPE1((FrameBodyTPE1) body);

            case "PIC":
            case "APIC":
                return new FrameBodyAPIC((FrameBodyAPIC) body);

            case "CRA":
            case "AENC":
                return new FrameBodyAENC((FrameBodyAENC) body);

            case "TBP":
            case "TBPM":
                return new FrameBodyTBPM((FrameBodyTBPM) body);

            case "COM":
            case "COMM":
                return new FrameBodyCOMM((FrameBodyCOMM) body);

            case "TCM":
            case "TCOM":
                return new FrameBodyTCOM((FrameBodyTCOM) body);

            case "TPE":
            case "TPE3":
                return new FrameBodyTPE3((FrameBodyTPE3) body);

            case "TT1":
            case "TIT1":
                return new FrameBodyTIT1((FrameBodyTIT1) body);

            case "TCR":
            case "TCOP":
                return new FrameBodyTCOP((FrameBodyTCOP) body);

            case "TEN":
            case "TENC":
                return new FrameBodyTENC((FrameBodyTENC) body);

            // CRM again has only its three-character label, so only an existing FrameBodyCRM under
            // the identifier "CRM" can be converted through this branch.
            case "CRM":
                return new FrameBodyCRM((FrameBodyCRM) body);

            case "EQU":
            case "EQU2":
                return new FrameBodyEQU2((FrameBodyEQU2) body);

            case "ETC":
            case "ETCO":
                return new FrameBodyETCO((FrameBodyETCO) body);

            case "TFT":
            case "TFLT":
                return new FrameBodyTFLT((FrameBodyTFLT) body);

            case "GEO":
            case "GEOB":
                return new FrameBodyGEOB((FrameBodyGEOB) body);

            case "TCO":
            case "TCON":
                return new FrameBodyTCON((FrameBodyTCON) body);

            case "TSS":
            case "TSSE":
                return new FrameBodyTSSE((FrameBodyTSSE) body);

            case "TKE":
            case "TKEY":
                return new FrameBodyTKEY((FrameBodyTKEY) body);

            case "IPL":
            case "IPLS":
                return new FrameBodyIPLS((FrameBodyIPLS) body);

            case "TRC":
            case "TSRC":
                return new FrameBodyTSRC((FrameBodyTSRC) body);

            case "TLA":
            case "TLAN":
                return new FrameBodyTLAN((FrameBodyTLAN) body);

            case "TLE":
            case "TLEN":
                return new FrameBodyTLEN((FrameBodyTLEN) body);

            case "LNK":
            case "LINK":
                return new FrameBodyLINK((FrameBodyLINK) body);

            case "TXT":
            case "TEXT":
                return new FrameBodyTEXT((FrameBodyTEXT) body);

            case "TMT":
            case "TMED":
                return new FrameBodyTMED((FrameBodyTMED) body);

            case "MLL":
            case "MLLT":
                // For MLLT the converting path uses a constructor that takes an existing
                // FrameBodyMLLT. The reading path builds an empty body and then calls setSize and
                // read on it.
                return new FrameBodyMLLT((FrameBodyMLLT) body);

            case "MCI":
            case "MCDI":
                return new FrameBodyMCDI((FrameBodyMCDI) body);

            case "TOA":
            case "TOPE":
                return new FrameBodyTOPE((FrameBodyTOPE) body);

            case "TOF":
            case "TOFN":
                return new FrameBodyTOFN((FrameBodyTOFN) body);

            case "TOL":
            case "TOLY":
                return new FrameBodyTOLY((FrameBodyTOLY) body);

            case "TOT":
            case "TOAL":
                return new FrameBodyTOAL((FrameBodyTOAL) body);

            case "TDY":
            case "TDLY":
                return new FrameBodyTDLY((FrameBodyTDLY) body);

            case "CNT":
            case "PCNT":
                return new FrameBodyPCNT((FrameBodyPCNT) body);

            case "POP":
            case "POPM":
                return new FrameBodyPOPM((FrameBodyPOPM) body);

            case "TPB":
            case "TPUB":
                return new FrameBodyTPUB((FrameBodyTPUB) body);

            case "BUF":
            case "RBUF":
                return new FrameBodyRBUF((FrameBodyRBUF) body);

            case "RVA":
            case "RVA2":
                return new FrameBodyRVA2((FrameBodyRVA2) body);

            case "TP4":
            case "TPE4":
                return new FrameBodyTPE4((FrameBodyTPE4) body);

            case "REV":
            case "RVRB":
                return new FrameBodyRVRB((FrameBodyRVRB) body);

            case "TPA":
            case "TPOS":
                return new FrameBodyTPOS((FrameBodyTPOS) body);

            case "TPS":
            case "TSST":
                return new FrameBodyTSST((FrameBodyTSST) body);

            case "SLT":
            case "SYLT":
                return new FrameBodySYLT((FrameBodySYLT) body);

            case "STC":
            case "SYTC":
                return new FrameBodySYTC((FrameBodySYTC) body);

            case "TDA":
            case "TDAT":
                return new FrameBodyTDAT((FrameBodyTDAT) body);

            case "TIM":
            case "TIME":
                return new FrameBodyTIME((FrameBodyTIME) body);

            case "TT2":
            case "TIT2":
                return new FrameBodyTIT2((FrameBodyTIT2) body);

            case "TT3":
            case "TIT3":
                return new FrameBodyTIT3((FrameBodyTIT3) body);

            case "TOR":
            case "TORY":
                // Unlike the branches around it, TOR/TORY takes a FrameBodyTDOR. The argument must
                // be a FrameBodyTDOR or one of its subclasses, and the result is a FrameBodyTORY
                // built from it.
                return new FrameBodyTORY((FrameBodyTDOR) body);

            case "TRK":
            case "TRCK":
                return new FrameBodyTRCK((FrameBodyTRCK) body);

            case "TRD":
            case "TRDA":
                return new FrameBodyTRDA((FrameBodyTRDA) body);

            case "TSI":
            case "TSIZ":
                return new FrameBodyTSIZ((FrameBodyTSIZ) body);

            case "TYE":
            case "TYER":
                // TYE/TYER likewise takes a FrameBodyTDRC and returns a FrameBodyTYER, so the body
                // passed in is of a different class from the result.
                return new FrameBodyTYER((FrameBodyTDRC) body);

            case "UFI":
            case "UFID":
                return new FrameBodyUFID((FrameBodyUFID) body);

            case "ULT":
            case "USLT":
                return new FrameBodyUSLT((FrameBodyUSLT) body);

            case "WAR":
            case "WOAR":
                return new FrameBodyWOAR((FrameBodyWOAR) body);

            case "WCM":
            case "WCOM":
                return new FrameBodyWCOM((FrameBodyWCOM) body);

            case "WCP":
            case "WCOP":
                return new FrameBodyWCOP((FrameBodyWCOP) body);

            case "WAF":
            case "WOAF":
                return new FrameBodyWOAF((FrameBodyWOAF) body);

            case "WRS":
            case "WORS":
                return new FrameBodyWORS((FrameBodyWORS) body);

            case "WPB":
            case "WPUB":
                return new FrameBodyWPUB((FrameBodyWPUB) body);

            case "WAS":
            case "WOAS":
                return new FrameBodyWOAS((FrameBodyWOAS) body);

            case "TXX":
            // A null body is not an instance of FrameBodyTMOO, so it takes the FrameBodyTXXX cast.
            // That cast succeeds for null, leaving the constructor to deal with the null.
            case "TXXX":
                // TXX/TXXX convert from a FrameBodyTXXX, or from a FrameBodyTMOO, which versions
                // without a mood frame keep as a user text frame.
                return body instanceof FrameBodyTMOO ? new FrameBodyTXXX((FrameBodyTMOO) body) : new FrameBodyTXXX((FrameBodyTXXX) body);

            case "WXX":
            case "WXXX":
                return new FrameBodyWXXX((FrameBodyWXXX) body);

            case "TCP":
            case "TCMP":
                return new FrameBodyTCMP((FrameBodyTCMP) body);

            case "TST":
            case "XSOT":
            case "TSOT":
                // All three labels accept only a FrameBodyTSOT and return a new FrameBodyTSOT.
                // Converting among these identifiers keeps the body class the same.
                return new FrameBodyTSOT((FrameBodyTSOT) body);

            case "TSP":
            case "XSOP":
            case "TSOP":
                return new FrameBodyTSOP((FrameBodyTSOP) body);

            case "TSA":
            case "XSOA":
            case "TSOA":
                return new FrameBodyTSOA((FrameBodyTSOA) body);

            case "TS2":
            case "TSO2":
                return new FrameBodyTSO2((FrameBodyTSO2) body);

            case "TSC":
            case "TSOC":
                return new FrameBodyTSOC((FrameBodyTSOC) body);

            case "ASPI":
                return new FrameBodyASPI((FrameBodyASPI) body);

            case "COMR":
                return new FrameBodyCOMR((FrameBodyCOMR) body);

            case "TDEN":
                return new FrameBodyTDEN((FrameBodyTDEN) body);

            case "ENCR":
                return new FrameBodyENCR((FrameBodyENCR) body);

            case "TOWN":
                return new FrameBodyTOWN((FrameBodyTOWN) body);

            case "GRID":
                return new FrameBodyGRID((FrameBodyGRID) body);

            case "TIPL":
                // TIPL is built from a FrameBodyIPLS, so the argument must be an IPLS body, not a
                // FrameBodyTIPL. The result is a FrameBodyTIPL made from it.
                return new FrameBodyTIPL((FrameBodyIPLS) body);

            case "TMOO":
                // A mood body converts to a FrameBodyTMOO only under the identifier TMOO. Under
                // TXX or TXXX, the same FrameBodyTMOO becomes a FrameBodyTXXX instead.
                return new FrameBodyTMOO((FrameBodyTMOO) body);

            case "TMCL":
                return new FrameBodyTMCL((FrameBodyTMCL) body);

            case "TDOR":
                return new FrameBodyTDOR((FrameBodyTDOR) body);

            case "OWNE":
                return new FrameBodyOWNE((FrameBodyOWNE) body);

            case "POSS":
                return new FrameBodyPOSS((FrameBodyPOSS) body);

            case "PRIV":
                return new FrameBodyPRIV((FrameBodyPRIV) body);

            case "TPRO":
                return new FrameBodyTPRO((FrameBodyTPRO) body);

            case "TRSN":
                return new FrameBodyTRSN((FrameBodyTRSN) body);

            case "TRSO":
                return new FrameBodyTRSO((FrameBodyTRSO) body);

            case "TDRL":
                return new FrameBodyTDRL((FrameBodyTDRL) body);

            case "SEEK":
                return new FrameBodySEEK((FrameBodySEEK) body);

            case "SIGN":
                return new FrameBodySIGN((FrameBodySIGN) body);

            case "TDTG":
                return new FrameBodyTDTG((FrameBodyTDTG) body);

            case "USER":
                return new FrameBodyUSER((FrameBodyUSER) body);

            case "WPAY":
                return new FrameBodyWPAY((FrameBodyWPAY) body);

            case "TDRC":
                // TDRC is built from a FrameBodyTYER. This pairs with the TYE/TYER branch above,
                // which takes a FrameBodyTDRC, so a body can move between those two identifiers in
                // either direction.
                return new FrameBodyTDRC((FrameBodyTYER) body);

            // The body must itself be a FrameBodyUnsupported. Any other body class under an
            // unlisted identifier throws ClassCastException here rather than returning a result.
            default:
                //Body is assumed to be unsupported when the identifier is unknown
                return new FrameBodyUnsupported((FrameBodyUnsupported) body);
        }

    }




}
