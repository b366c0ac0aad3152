/*
 * Builds and applies file-level updates driven by SHA-1 manifests whose lines have the form
 * "hexhash:relativepath". genUpdateFile walks a folder and writes such a manifest. prepareImage
 * compares the remote update.info with the local one, downloads changed or new files into a temp
 * folder, checks each against its listed hash, and writes COPY and DELETE lines to action.info.
 * applyUpdate later replays action.info on the application folder, moves the new manifest into
 * place and empties the temp folder, so it needs prepareImage to have finished first. All hashing
 * resets and finishes the one static digest, so hashing calls must not overlap.
 */
package it.ralvanex.ca.update;

import it.ralvanex.ca.utils.ConfigParameter;
import it.ralvanex.ca.utils.URLUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JProgressBar;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.util.encoders.Hex;

public class UpdaterUtils {

    /**
     * Shared by every hashing loop below; each loop calls reset before feeding bytes, because one
     * file's leftover state would otherwise corrupt the next hash.
     */
    private static SHA1Digest objDigest=new SHA1Digest();
    /**
     * Writes the manifest to a ".parted" file and renames it to genfile only after every entry is
     * written. A failed run therefore never leaves a half-written genfile.
     */
    public static void genUpdateFile(String workingfolder,String genfile) throws FileNotFoundException, IOException {

        FileOutputStream objOut=null;
        File out=null;
        try {
            out=new File(genfile+".parted");
            // The .parted file is opened before the folder check, so a non-folder argument still
            // creates it; the finally block removes it again.
            objOut=new FileOutputStream(out);
            File objFolder=new File(workingfolder);
            if (!objFolder.isDirectory())
                throw new IOException("Deve puntare a un cartella");
            File[] lstFile=objFolder.listFiles();
            // The root URI is the prefix cut from every file URI. For a directory, File.toURI ends
            // in "/", so "file:/opt/app/" and "file:/opt/app/lib/a.jar" give the entry
            // "lib/a.jar".
            crealistaFile(objFolder.toURI().toASCIIString(),new PrintStream(objOut), lstFile);
            objOut.close();
            // Cleared after the close so the finally block does not close the stream a second
            // time.
            objOut=null;
            File dest=new File(genfile);
            // The existing manifest is removed first so the rename target is free.
            dest.delete();
            out.renameTo(dest);
        } finally {
            if (objOut!=null)
                objOut.close();
            // After a successful rename the .parted file no longer exists and this delete does
            // nothing; after a failure it discards the partial output.
            if (out!=null)
                out.delete();
        }
    }


    /**
     * Recurses into subfolders but keeps passing the root prefix, so each path is relative to the
     * top folder at any depth. Folders write no line of their own, so an empty folder leaves no
     * trace in the manifest.
     */
    private static void crealistaFile(String workingfolder, PrintStream objOut, File[] lstFile) throws FileNotFoundException, IOException {
        for (int i=0;i<lstFile.length;i++)
        {
            File file=lstFile[i];
            if (file.isDirectory())
            {
                File[] files=file.listFiles();
                crealistaFile(workingfolder,objOut,files);
            }
            else
            {
                FileInputStream objIn=new FileInputStream(file);
                objDigest.reset();
                byte buf[]=new byte[1024];
                int letti=objIn.read(buf);
                while (letti!=-1)
                {
                    objDigest.update(buf, 0, letti);
                    letti=objIn.read(buf);
                }
                objIn.close();
                // SHA-1 gives 20 bytes, which Hex.encode turns into 40 hex characters.
                byte[] digest=new byte[objDigest.getDigestSize()];
                objDigest.doFinal(digest, 0);
                String hexDigest=new String(Hex.encode(digest));
                // Paths come from toASCIIString and so stay percent-encoded, for example a space
                // becomes %20; readers decode them again. Readers split on ':' and use only the
                // first two pieces, so a path is expected to hold no colon.
                objOut.println(hexDigest+":"+file.toURI().toASCIIString().substring(workingfolder.length()));
            }
        }
    }

    /**
     * Fetches the remote update.info and the local update.info through URLUtils.downloadUrl, the
     * local one via its file URI. It returns false if the remote fetch gives null, true if the
     * local fetch gives null, and otherwise true only when the two byte arrays differ.
     */
    public static boolean haveNewVersion(String ApplyFolder, String updateurl, ConfigParameter objConf) throws MalformedURLException, URISyntaxException, IOException {
        boolean blnReturn=false;

        File applyversionfile=new File(ApplyFolder + "/update.info");
        URL versionfile=new URL(updateurl+"/update.info");
        

        byte[] arrRemote=URLUtils.downloadUrl(versionfile.toURI().toASCIIString(), null, objConf, "");
        if (arrRemote!=null)
        {
            byte[] arrLocal=URLUtils.downloadUrl(applyversionfile.toURI().toASCIIString(),null,objConf,"");
            if (arrLocal!=null)
            {
                blnReturn=!Arrays.equals(arrRemote, arrLocal);
            }
            else
            {
                blnReturn=true;
            }
        }
        return blnReturn;
    }

    public static void prepareImage(String ApplyFolder,String TempFolder,String updateurl,ConfigParameter objConf) throws MalformedURLException, URISyntaxException, IOException {
        // The result is discarded; the constructor only serves to throw MalformedURLException for
        // a bad update URL before any work starts.
        new URL(updateurl);

        // Maps each remote relative path to its remote hash. Entries are removed once handled, so
        // whatever is left after the local scan names new files.
        HashMap<String, String> versionmap = new HashMap<String, String>();

        File applyfolder=new File(ApplyFolder);
        File applyversionfile=new File(ApplyFolder+"/update.info");
        File actionfile=new File(TempFolder+"/action.info");
        File tmpversion=new File(TempFolder+"/update.info");
        URL versionfile=new URL(updateurl+"/update.info");
        File tempfolder=new File(TempFolder);
        // The base URL strings are joined directly with manifest paths to build target locations
        // in the apply and temp folders.
        String urlapplyfolder=applyfolder.toURI().toASCIIString()+"/";
        String urltempfolder=tempfolder.toURI().toASCIIString()+"/";

        // When the manifests match, nothing is downloaded and action.info is left as it was.
        if (haveNewVersion(ApplyFolder, updateurl,objConf))
        {
            if (!tempfolder.exists())
                tempfolder.mkdirs();

            InputStream objIn=URLUtils.getStream(versionfile.toURI().toASCIIString(),objConf);
            // The remote manifest is copied line by line into the temp update.info; applyUpdate
            // later installs this copy as the new local manifest.
            PrintStream objVerOut=new PrintStream(new FileOutputStream(tmpversion));
            BufferedReader br = new BufferedReader(new InputStreamReader(objIn));
            String strLine=br.readLine();
            while (strLine!=null)
            {
                objVerOut.println(strLine);
                if (strLine.indexOf(":")!=-1)
                {
                    String[] arr=strLine.split(":");
                    // Key is the path and value is the hash; if a path appears twice, the later
                    // line wins.
                    versionmap.put(arr[1], arr[0]);
                }
                strLine=br.readLine();
            }

            br.close();
            objIn.close();
            objVerOut.close();

            InputStream objApplyIn=null;
            try {
                // A missing or unreadable local manifest leaves objApplyIn null, so every remote
                // file is treated as new and downloaded with COPY.
                objApplyIn=URLUtils.getStream(applyversionfile.toURI().toASCIIString(),objConf);
            } catch (IOException ex)
            {
                // se non esiste
            }

            if (actionfile.exists())
                actionfile.delete();

            PrintStream objOut=new PrintStream(new FileOutputStream(actionfile));

            if (objApplyIn!=null)
            {

                br = new BufferedReader(new InputStreamReader(objApplyIn));
                strLine=br.readLine();
                while (strLine!=null)
                {
                    if (strLine.indexOf(":")!=-1)
                    {
                        String[] arr=strLine.split(":");
                        // Example: local {a.jar:H1, b.jar:H2} and remote {a.jar:H1, c.jar:H3}.
                        // a.jar matches and is dropped from the map, b.jar becomes DELETE:b.jar,
                        // and the final loop writes COPY:c.jar.
                        String strHash=versionmap.get(arr[1]);
                        if (strHash!=null)
                        {
                            if (!strHash.equals(arr[0]))
                            {
                                String strFileOut=urltempfolder+arr[1];
                                // Throws IOException if the manifest path resolves outside the
                                // temp folder, for example through "../".
                                checkInFolder(tempfolder, strFileOut);
                                String strDownUrl=updateurl+arr[1];
                                if (downloadhash(strDownUrl, strHash, strFileOut,objConf))
                                {
                                    objOut.println("COPY:"+arr[1]);
                                    // Removed here so the final loop does not download this file a
                                    // second time.
                                    versionmap.remove(arr[1]);
                                }
                                else
                                {
                                    throw new IOException("Impossibile scaricare una versione coerente dell'aggiornamento");
                                }

                            }
                            else
                            {
                                versionmap.remove(arr[1]);
                            }

                        }
                        else
                        {
                            // A path listed locally but missing from the remote manifest must be
                            // removed from the application folder.
                            objOut.println("DELETE:"+arr[1]);
                        }
                    }
                    strLine=br.readLine();
                }
                br.close();
                objApplyIn.close();
            }
            // Keys still in the map exist only remotely, so each is downloaded and queued as COPY.
            // The first file that cannot be verified aborts the whole preparation.
            for (String strKey : versionmap.keySet())
            {
                String strFileOut=urltempfolder+strKey;
                checkInFolder(tempfolder, strFileOut);
                String strDownUrl=updateurl+strKey;
                if (downloadhash(strDownUrl, versionmap.get(strKey), strFileOut,objConf))
                {
                    objOut.println("COPY:"+strKey);
                }
                else
                {
                    throw new IOException("Impossibile scaricare un versione coerente dell'aggiornamento");
                }
            }
            objOut.close();
        }

    }

    /**
     * Returns true when fileout ends up holding bytes whose SHA-1 hex equals hash. A file already
     * present with that hash is not fetched again, which lets an interrupted preparation resume.
     * Otherwise it downloads while hashing, and on a mismatch it downloads once more and reports
     * the second result.
     */
    private static boolean downloadhash(String strUrl,String hash,String fileout,ConfigParameter objConf) throws MalformedURLException, FileNotFoundException, IOException
    {

        boolean blnReturn=false;

        boolean blnGiaScaricato=false;

        // Turns the file URL back into a local path. '+' is first escaped to %2B because
        // URLDecoder reads '+' as a space: "a+b%20c.jar" becomes "a+b c.jar" and not "a b c.jar".
        String strOUT=URLDecoder.decode(new URL(fileout).getFile().replace("+", "%2B"),"UTF8");

        File out=new File(strOUT);
        if (out.exists())
        {
            FileInputStream objInf=new FileInputStream(out);
            objDigest.reset();
            byte buf[]=new byte[1024];
            int letti=objInf.read(buf);
            while (letti!=-1)
            {
                objDigest.update(buf, 0, letti);
                letti=objInf.read(buf);
            }
            byte[] digest=new byte[objDigest.getDigestSize()];
            objDigest.doFinal(digest, 0);
            String hexDigest=new String(Hex.encode(digest));
            blnGiaScaricato=hexDigest.equals(hash);
            objInf.close();
        }

        if (!blnGiaScaricato)
        {
            // The target may sit in a subfolder that does not exist yet in the temp tree.
            out.getParentFile().mkdirs();
            out.createNewFile();
            
            FileOutputStream objOut=new FileOutputStream(out);
            InputStream objIn=URLUtils.getStream(strUrl,objConf);

            objDigest.reset();
            byte buf[]=new byte[1024];
            int letti=objIn.read(buf);
            while (letti!=-1)
            {
                // Hashing and writing use the same buffer slice, so the digest covers exactly the
                // bytes saved.
                objDigest.update(buf, 0, letti);
                objOut.write(buf, 0, letti);
                letti=objIn.read(buf);
            }
            byte[] digest=new byte[objDigest.getDigestSize()];
            objDigest.doFinal(digest, 0);
            String hexDigest=new String(Hex.encode(digest));
            objIn.close();
            objOut.close();
            // Only one retry is made; its hash check alone decides the return value.
            if (!hexDigest.equals(hash))
            {

                out.delete();

                objOut=new FileOutputStream(out);
                objIn=URLUtils.getStream(strUrl,objConf);

                objDigest.reset();
                buf=new byte[1024];
                letti=objIn.read(buf);
                while (letti!=-1)
                {
                    objDigest.update(buf, 0, letti);
                    objOut.write(buf, 0, letti);
                    letti=objIn.read(buf);
                }
                digest=new byte[objDigest.getDigestSize()];
                objDigest.doFinal(digest, 0);
                hexDigest=new String(Hex.encode(digest));
                blnReturn=hexDigest.equals(hash);
                objIn.close();
                objOut.close();
            }
            else
            {
                blnReturn=true;
            }
        }
        else
        {
            blnReturn=true;
        }

        return blnReturn;
    }
    

    /**
     * Does nothing and returns false unless both action.info and the temp update.info exist. It
     * reads action.info twice: once to count lines for the progress maximum, then again to apply
     * them. It returns the result of emptying the temp folder.
     */
    public static boolean applyUpdate(String ApplyFolder,String TempFolder,JProgressBar progress) throws IOException
    {
        boolean blnReturn=false;

        File applyfolder=new File(ApplyFolder);
        File tempfolder=new File(TempFolder);
        File applyversionfile=new File(ApplyFolder+"/update.info");
        File actionfile=new File(TempFolder+"/action.info");
        File tmpversion=new File(TempFolder+"/update.info");


        if (actionfile.exists() && tmpversion.exists())
        {
            FileInputStream objIn=new FileInputStream(actionfile);
            BufferedReader br = new BufferedReader(new InputStreamReader(objIn));
            String strLine=br.readLine();
            int linenumber=0;
            while (strLine!=null)
            {
                strLine=br.readLine();
                // Counts every line: three lines give a count of 3, and an empty file gives 0.
                linenumber++;
            }
            objIn.close();
            br.close();
            if (progress!=null)
            {
                progress.setMaximum(linenumber);
                progress.setMinimum(0);
            }
            objIn=new FileInputStream(actionfile);
            br = new BufferedReader(new InputStreamReader(objIn));
            strLine=br.readLine();
            while (strLine!=null)
            {
                if (strLine.indexOf(":")!=-1)
                {
                    String[] arr=strLine.split(":");
                    if (arr[0].equals("COPY"))
                    {
                        String url=applyfolder.toURI().toASCIIString()+arr[1];
                        // Both the target and the source path must resolve inside their folders,
                        // or the whole apply stops with an IOException.
                        checkInFolder(applyfolder, url);
                        String strOUT=URLDecoder.decode(new URL(url).getFile().replace("+", "%2B"),"UTF8");
                        File applyFile=new File(strOUT);
                        // The target is deleted before the move. If the temp copy is missing, the
                        // target just stays deleted.
                        applyFile.delete();
                        url=tempfolder.toURI().toASCIIString()+arr[1];
                        checkInFolder(tempfolder, url);
                        strOUT=URLDecoder.decode(new URL(url).getFile().replace("+", "%2B"),"UTF8");
                        File tempFile=new File(strOUT);
                        if (tempFile.exists())
                        {
                            applyFile.getParentFile().mkdirs();
                            // If rename fails, for example across file systems, a byte copy is
                            // used and the temp file is left for the final emptying.
                            if (!tempFile.renameTo(applyFile))
                                copyfile(tempFile,applyFile);
                        }
                    }
                    else if (arr[0].equals("DELETE"))
                    {
                        String url=applyfolder.toURI().toASCIIString()+arr[1];
                        checkInFolder(applyfolder, url);
                        String strOUT=URLDecoder.decode(new URL(url).getFile().replace("+", "%2B"),"UTF8");
                        File applyFile=new File(strOUT);
                        applyFile.delete();
                    }
                    else
                    {
                        // An unknown command stops the run. Actions already applied stay in place,
                        // and the manifest and temp folder are left untouched.
                        throw new IOException("Comando non riconosciuto");
                    }
                }
                // Advanced for every line, including lines without a colon, so the bar reaches the
                // maximum counted in the first pass.
                if (progress!=null)
                    progress.setValue(progress.getValue()+1);
                strLine=br.readLine();
            }
            objIn.close();
            br.close();
            // The new manifest is installed only after every action has been applied.
            applyversionfile.delete();
            if (!tmpversion.renameTo(applyversionfile))
                copyfile(tmpversion,applyversionfile);
            // With false, the temp folder itself is kept and only its contents are removed.
            blnReturn=svuotaDir(tempfolder,false);
        }
        return blnReturn;
    }

    /**
     * Decodes the URL to a path the same way as downloadhash and requires the canonical path to
     * start with the folder's canonical path plus a separator. The separator stops "/opt/app2/x"
     * from passing for the base "/opt/app".
     */
    private static void checkInFolder(File folder, String strUrl) throws IOException {
        File f=new File(URLDecoder.decode(new URL(strUrl).getFile().replace("+", "%2B"),"UTF8"));
        String strBase=folder.getCanonicalPath();
        if (!strBase.endsWith(File.separator))
            strBase=strBase+File.separator;
        if (!f.getCanonicalPath().startsWith(strBase))
            throw new IOException("Percorso non valido nell'aggiornamento: "+strUrl);
    }

    /**
     * Plain byte copy that overwrites dest; it is used when renameTo fails.
     */
    private static void copyfile(File source, File dest) throws FileNotFoundException, IOException {
        FileOutputStream objOut=new FileOutputStream(dest);
        FileInputStream objInf=new FileInputStream(source);

        byte buf[]=new byte[1024];
        int letti=objInf.read(buf);
        while (letti!=-1)
        {
            objOut.write(buf, 0, letti);
            letti=objInf.read(buf);
        }
        objOut.close();
        objInf.close();
    }
    
    /**
     * Deletes plain files and, when subfolder is true, the folder after its contents are gone. It
     * returns false on the first file that cannot be deleted. Results of deleting folders are not
     * checked, and a file passed at the top level is simply deleted.
     */
    private static boolean svuotaDir(File dir,boolean subfolder)
    {
        boolean blnReturn=true;
        if (dir.isDirectory())
        {
            File[] children = dir.listFiles();
            for (int i=0; i<children.length; i++)
            {
                blnReturn=svuotaDir(children[i],true);
                if (!blnReturn)
                    return false;
            }
            if (subfolder)
                dir.delete();
        } 
        else
        {
            blnReturn=dir.delete();
        }
        return blnReturn;
    }


}
