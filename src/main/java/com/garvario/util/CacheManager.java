/*
 * Caches server responses and serialized lists as files, each named by the MD5 hex of its URL. Two
 * locations are used. The app's private files directory holds pages from loadInterface and
 * appendToList, plus the per-list index files that appendToList, deleteListFiles and
 * removeFromList read and write. A directory from the "histroypath" preference holds the lists and
 * maps of saveList, loadList, saveMap, loadMap and deleteCache. appendToList keeps, for each list
 * URL, an index of page hashes that the two delete methods later walk. Every key is computed with
 * the one shared digest, so calls from several threads at once would interleave its state.
 */
package com.garvario.util;

import android.content.Context;

import com.garvario.model.ApiException;
import com.garvario.net.HttpManager;
import com.garvario.net.NetException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CacheManager
{

    private Context context = null;

    /**
     * One digest serves every key. digest() in toHexString resets it after each use, so each key
     * depends only on its own URL.
     */
    private MessageDigest md5Digest = null;

    private final String cacheName = "InterfaceCache";

    public CacheManager(Context context)
    {
        this.context = context;

        try
        {
            md5Digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException noMd5)
        {
            // A missing MD5 provider becomes an unchecked exception, so construction fails
            // outright.
            throw new RuntimeException("No MD5 algorithm.");
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first, so the 16 MD5 bytes give 32
     * characters. The 0x0F mask removes sign extension. For example, byte 0xA5 (-91) >> 4 is -6,
     * and -6 & 0x0F is 10, giving "a". Then -91 & 0x0F is 5, giving "5", for "a5".
     */
    private String toHexString(MessageDigest digest)
    {
        StringBuilder hexString = new StringBuilder();
        for (byte b : digest.digest())
        {
            hexString.append(Integer.toHexString(b >> 4 & 0x0F));
            hexString.append(Integer.toHexString(b & 0x0F));
        }
        return hexString.toString();
    }

    private String md5Key(String url)
    {
        // getBytes uses the platform default charset, so the same URL hashes the same only under
        // the same charset.
        this.md5Digest.update(url.getBytes());
        return toHexString(this.md5Digest);
    }

    // Missing file gives null; a read error gives what was read so far
    private String readCacheFile(String url)
    {
        String result = null;
        String fileName = md5Key(url);
        StringBuilder fileBuffer = new StringBuilder();
        BufferedReader inFile = null;
        try
        {
            inFile = new BufferedReader(new InputStreamReader(
                    this.context.openFileInput(fileName)));
            String line;
            // readLine strips line terminators, so content that had line breaks comes back joined
            // without them.
            while ((line = inFile.readLine()) != null)
            {
                fileBuffer.append(line);
            }
            result = fileBuffer.toString();
        }
        catch (FileNotFoundException notFound)
        {
            result = null;
        }
        catch (IOException accessError)
        {
            accessError.printStackTrace();
            result = fileBuffer.toString();
        }
        finally
        {
            if (inFile != null)
            {
                try
                {
                    inFile.close();
                }
                catch (IOException notClosed)
                {
                    // ignored
                }
            }
        }
        return result;
    }

    /**
     * The url argument is already the file name; callers pass md5Key(...). Any existing file at
     * that path is overwritten.
     */
    private String writeCacheFile(String content, String url)
    {
        FileWriter outputFile = null;
        boolean written = true;
        try
        {
            outputFile = new FileWriter(this.context.getFilesDir() + "/"
                    + url);
            outputFile.write(content);
        }
        catch (IOException notWritten)
        {
            notWritten.printStackTrace();
            written = false;
        }
        finally
        {
            if (outputFile != null)
            {
                try
                {
                    outputFile.flush();
                    outputFile.close();
                }
                catch (IOException notFlushed)
                {
                    notFlushed.printStackTrace();
                    written = false;
                }
            }
        }
        // The path is returned only when the write succeeded, otherwise null.
        return written ? this.context.getFilesDir() + "/" + url : null;
    }

    /**
     * Writes to dir/url and returns that path even when the write failed, since errors are only
     * printed.
     */
    private String writeCacheFileAt(String content, String url, String dir)
    {
        FileWriter outputFile = null;
        try
        {

            outputFile = new FileWriter(dir + "/" + url);
            outputFile.write(content);
        }
        catch (IOException notWritten)
        {
            notWritten.printStackTrace();
        }
        finally
        {
            if (outputFile != null)
            {
                try
                {
                    outputFile.flush();
                    outputFile.close();
                }
                catch (IOException notFlushed)
                {
                    notFlushed.printStackTrace();
                }
            }
        }
        return dir + "/" + url;
    }

    // Missing file gives null; a read error gives what was read so far
    private String readCacheFileAt(String url, String dir)
    {
        String result = null;
        String fileName = md5Key(url);
        StringBuilder fileBuffer = new StringBuilder();
        BufferedReader inFile = null;
        try
        {
            inFile = new BufferedReader(new InputStreamReader(
                    new FileInputStream(dir + fileName)));
            String line;
            while ((line = inFile.readLine()) != null)
            {
                fileBuffer.append(line);
            }
            result = fileBuffer.toString();
        }
        catch (FileNotFoundException notFound)
        {
            result = null;
        }
        catch (IOException accessError)
        {
            accessError.printStackTrace();
            result = fileBuffer.toString();
        }
        finally
        {
            if (inFile != null)
            {
                try
                {
                    inFile.close();
                }
                catch (IOException notClosed)
                {
                    // ignored
                }
            }
        }
        return result;
    }

    /**
     * Fetches url through HttpManager's cache-aware call. An unauthorized body is fetched again
     * with a signed request. The result is written to the files directory only when its "maincnt"
     * is non-zero.
     */
    public String loadInterface(String url, boolean autoClear) throws NetException, ApiException
    {
        String cachedResult = HttpManager.getInstance().getCached(url, autoClear).getBody();

        if (AppUtils.getInstance().isUnauthorizedMessage(cachedResult))
        {
            cachedResult = HttpManager.getInstance().getSigned(url, autoClear).getBody();
        }

        // For example, maincnt 0 returns the network body without writing a file. maincnt 3 writes
        // the body and returns the reread file.
        int mainCount = AppUtils.getInstance().toInt(
                (Object) JsonUtil.getInstance().getValue(cachedResult, "maincnt"));

        if (mainCount != 0)
        {
            if (writeCacheFile(cachedResult, md5Key(url)) != null)
            {
                // The reread copy loses any line breaks, as readCacheFile does. If the write
                // failed, the network body is returned unchanged.
                cachedResult = readCacheFile(url);
            }
        }
        return cachedResult;
    }

    /**
     * A missing file gives a new empty map. Otherwise the stored text is deserialized and cast to
     * HashMap.
     */
    public HashMap loadMap(String url)
    {
        String rawList = readCacheFileAt(url, this.getCacheDir());
        if (rawList == null)
        {
            return new HashMap();
        }
        return (HashMap) AppUtils.getInstance().deserialize(rawList);
    }

    /**
     * Null or empty lists are not written, so an older file under the same key stays in place.
     */
    public void saveList(List cacheList, String url)
    {
        String fileName = md5Key(url);
        if (cacheList != null && cacheList.size() != 0)
        {
            this.writeCacheFileAt(AppUtils.getInstance().serialize(cacheList), fileName,
                    this.getCacheDir());
        }
    }

    public List loadList(String url)
    {
        String rawList = readCacheFileAt(url, this.getCacheDir());
        if (rawList == null)
        {
            return new ArrayList();
        }
        return (List) AppUtils.getInstance().deserialize(rawList);
    }

    /**
     * Behaves the same as saveList: it writes the serialized list under the URL hash only when the
     * list is non-empty.
     */
    public void saveListEntries(List cacheList, String url)
    {
        String fileName = md5Key(url);
        if (cacheList != null && cacheList.size() != 0)
        {
            this.writeCacheFileAt(AppUtils.getInstance().serialize(cacheList), fileName,
                    this.getCacheDir());
        }
    }

    /**
     * The result of File.delete is ignored, so a missing file is silently a no-op.
     */
    public void deleteCache(String url)
    {
        String fileName = md5Key(url);

        File file = new File(this.getCacheDir() + "/" + fileName);

        file.delete();
    }

    public void saveMap(HashMap cacheList, String url)
    {
        String fileName = md5Key(url);
        // An empty map is written too, so deleting the last entry sticks.
        if (cacheList != null)
        {
            this.writeCacheFileAt(AppUtils.getInstance().serialize((Object) cacheList), fileName,
                    this.getCacheDir());
        }
    }

    /**
     * Records pageUrl's hash in the index file for listUrl, then returns the page text. The text
     * comes from the cached file unless append is true or no file exists, in which case it comes
     * from loadInterface.
     */
    public String appendToList(String listUrl, String pageUrl, boolean append,
            boolean autoClear) throws NetException, ApiException
    {
        String listFileName = md5Key(listUrl);
        String detailSha = md5Key(pageUrl);

        String cachedList = readCacheFile(listUrl);
        List theList = new ArrayList();
        // A missing or blank index file starts a new empty list.
        if (cachedList != null && cachedList.trim().length() > 0)
        {
            theList = (List) AppUtils.getInstance().deserialize(cachedList);
        }
        // The hash is added only if absent, so repeated calls for the same page keep the index
        // free of duplicates.
        if (detailSha != null & theList != null && !theList.contains(detailSha))
        {
            theList.add(detailSha);
        }

        // The index is rewritten on every call, even when nothing was added.
        writeCacheFile(AppUtils.getInstance().serialize(theList), listFileName);

        String cachedPage = readCacheFile(pageUrl);

        // append true discards the cached page and forces a fresh fetch.
        if (append)
        {
            cachedPage = null;
        }

        if (cachedPage == null)
        {
            // loadInterface writes the page under md5Key(pageUrl) only when its maincnt is
            // non-zero. Otherwise the next call fetches it again.
            cachedPage = loadInterface(pageUrl, autoClear);
        }

        return cachedPage;
    }

    /**
     * The index must be read before its file is deleted. Then every page file named in the index
     * is deleted.
     */
    public void deleteListFiles(String listUrl)
    {

        String cachedList = readCacheFile(listUrl);

        context.deleteFile(md5Key(listUrl));

        List theList = new ArrayList();

        if (cachedList != null && cachedList.trim().length() > 0)
        {
            theList = (List) AppUtils.getInstance().deserialize(cachedList);
        }

        for (int i = 0; i < theList.size(); i++)
        {
            context.deleteFile(theList.get(i).toString());

        }
    }

    /**
     * Does the same as deleteListFiles, except pageUrl's hash is first removed from the list, so
     * that page's file is the one kept. For example, index [h1,h2,h3] with page hash h2 deletes
     * the index file, h1 and h3, and leaves h2.
     */
    public void removeFromList(String listUrl, String pageUrl)
    {
        String cachedList = readCacheFile(listUrl);

        String detailSha = md5Key(pageUrl);

        context.deleteFile(md5Key(listUrl));

        List theList = new ArrayList();

        if (cachedList != null && cachedList.trim().length() > 0)
        {
            theList = (List) AppUtils.getInstance().deserialize(cachedList);
        }

        theList.remove(detailSha);

        for (int i = 0; i < theList.size(); i++)
        {
            context.deleteFile(theList.get(i).toString());

        }

    }

    /**
     * The directory comes from the preference key exactly as spelled here.
     */
    private String getCacheDir()
    {
        return AppUtils.getInstance().getPrefString("histroypath", "");
    }

    /**
     * Expired means the file's age is at least the duration that cacheDurationMillis derives from
     * the int preference under the key as written, default 0. A missing file has lastModified 0,
     * so its age is huge and it counts as expired.
     */
    public boolean isExpired(String fileName)
    {
        File testFile = new File(this.context.getFilesDir() + "/"
                + md5Key(fileName));
        if ((AppUtils.getInstance().now().getTime() - testFile.lastModified()) < AppUtils.getInstance()
                .cacheDurationMillis(
                        AppUtils.getInstance().getPrefInt("1800000",
                                0)))
        {
            return false;
        }
        return true;
    }

    public void deleteExpiredFiles()
    {
        // Only names with no dot are considered, which matches the hex names this class writes.
        // Files with an extension are kept. The age limit is cacheDurationMillis(4).
        String[] testFiles = this.context.fileList();
        String currentFile = null;
        Date now = AppUtils.getInstance().now();
        for (int i = 0; i < testFiles.length; i++)
        {
            currentFile = testFiles[i];
            if (currentFile.indexOf(".") < 0)
            {
                if ((now.getTime() - (new File(this.context.getFilesDir()
                        + "/" + currentFile)).lastModified()) >= AppUtils.getInstance()
                        .cacheDurationMillis(4))
                {
                    this.context.deleteFile(currentFile);
                }
            }
        }
    }

    /**
     * Removes every dotless file in the files directory regardless of age. Files whose names
     * contain a dot are left.
     */
    public void deleteAllFiles()
    {
        String[] testFiles = this.context.fileList();
        String currentFile = null;
        for (int i = 0; i < testFiles.length; i++)
        {
            currentFile = testFiles[i];
            if (currentFile.indexOf(".") < 0)
            {
                this.context.deleteFile(currentFile);
            }
        }
    }
}
