package mh;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filters a file chooser by a single file-name suffix.
 */
public class JFileFilter extends FileFilter {

    private String m_extension;
    private String m_description;

    public JFileFilter(String description, String ext)
    {
        m_extension = ext;
        m_description = description;
    }

    @Override
    public boolean accept(File f)
    {
        boolean accept = false;
        // Directories are always accepted so the user can still navigate through them.
        if (f.isDirectory())
            accept = true;
        else
        {
            // Only the file name is lowercased, so a suffix containing uppercase letters never
            // matches.
            String fileName = f.getName().toLowerCase();
            if (fileName.endsWith(m_extension))
                accept = true;
        }
        return accept;
    }

    @Override
    public String getDescription()
    {
        // Produces text such as "Programs (*.lif)" when the description is "Programs" and the
        // extension is ".lif".
        StringBuffer sb = new StringBuffer();
        sb.append(m_description);
        sb.append(" (");
        sb.append("*");
        sb.append(m_extension);
        sb.append(")");
        return sb.toString();
    }

    public String getExtension()
    {
        return m_extension;
    }
}
