// Printer SDK stand-in: printing stored formats with text and image variables.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.ZebraImageI;

import java.util.Map;

public interface FormatUtilLinkOs {
    void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, String> textVarData) throws ConnectionException;

    void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, String> textVarData, String charsetName) throws ConnectionException;

    void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, ZebraImageI> graphicVarData, Map<Integer, String> textVarData) throws ConnectionException;

    void printStoredFormatWithVarGraphics(String zplTemplate, Map<Integer, ZebraImageI> graphicVarData, Map<Integer, String> textVarData, String charsetName) throws ConnectionException;
}
