/*
 * Callbacks for reporting decoded results: alpha text and program data, each replaced or appended,
 * plus console and status messages.
 */
package mh;

public interface BarcodeListener {
    public void replaceAlpha(String alpha);
    public void replaceAlpha(char c);
    public void appendAlpha(String alpha);
    public void appendAlpha(char c);    
    public void replaceProgramData(String data);    
    public void appendProgramData(String data);
    public void appendProgramData(char c);
    public void addConsoleMessage(String msg);
    public void setProgramStatusMessage(String msg);
}
