/*
 * Presents a path on a remote file server as a java.io.File. The path is normalized at
 * construction, and most queries and changes are forwarded to a FileServer. The root path "/" is
 * mostly answered locally with fixed values. RemoteException is turned into false, 0 or an empty
 * array, except in createNewFile, which rethrows it. Listing methods wrap the returned path
 * strings in new RemoteFile objects.
 */
package cmg.services.remotefs;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class RemoteFile extends File {

	private static final long serialVersionUID = 6897621745256112010L;
	/**
	 * Normalized path produced by canonicalPath; every override uses it instead of the path stored
	 * by File.
	 */
	private String path;
	private FileServer fileServer = null;
	public static final String SEPARATOR = "/";
    public static final String ROOT = "/";
    /**
     * Only SEPARATOR is used to split paths in canonicalPath, so backslashes stay inside names.
     */
    static final String PATHDELIMS = "/\\";
	
	/**
	 * Constructor RemoteFile.
	 * 
	 * @param parent
	 *            File
	 * @param child
	 *            String
	 */
	public RemoteFile(File parent, String child) {
		// For a RemoteFile parent, getAbsolutePath returns its normalized path, so the child is
		// appended to that.
		this(parent.getAbsolutePath()+"/"+child);
	}
	
	/**
	 * Constructor RemoteFile.
	 * 
	 * @param path
	 *            String
	 */
	public RemoteFile(String path) {
		// File keeps the raw string, while the overrides below read only the normalized field.
		super(path);// Dont care: we only use canonical here
		this.path=canonicalPath(path);
	}	
	
	private FileServer getFileServer() throws RemoteException {
		if(fileServer==null){
			}
		return fileServer;
	}
	
	/** 
	 * @see java.io.File#canRead()
	 */
	@Override
	public boolean canRead() {
		try {
			// The root is reported as readable and existing without contacting the server.
			if(isRoot())
				return true;
			return getFileServer().canRead(path);
		} catch (RemoteException e) {
			return false;
		}
	}
	
	/**
	 * @see java.io.File#canWrite()
	 */
	@Override
	public boolean canWrite() {
		try {
			if(isRoot())
				return false;
			return getFileServer().canWrite(path);
		} catch (RemoteException e) {
			return false;
		}
	}
	
	/** 
	 * @see java.io.File#createNewFile()
	 */
	@Override
	public boolean createNewFile() throws IOException {
		try {
			if(isRoot())
				return false;
			return getFileServer().createNewFile(path);
		} catch (RemoteException e) {
			// RemoteException is an IOException, so the caller sees the failure instead of a false
			// result.
			throw e;
		}
	}
	
	/** 
	 * @see java.io.File#delete()
	 */
	@Override
	public boolean delete() {
		try {
			if(isRoot())
				return false;
			return getFileServer().delete(path);
		} catch (RemoteException e) {
			return false;
		}
	}
	
	/** 
	 * @see java.io.File#deleteOnExit()
	 */
	@Override
	public void deleteOnExit() {
		try {
			if(isRoot())
				return;
			getFileServer().deleteOnExit(path);
		} catch (RemoteException e) {
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RemoteFile) {
			RemoteFile file = (RemoteFile) obj;
			// Equality compares normalized paths, so "/a/./b" equals "/a/b".
			return file.getPath().equals(this.path);
		} else
			return false;
	}
	
	/** 
	 * @see java.io.File#exists()
	 */
	@Override
	public boolean exists() {
		try {
			if(isRoot())
				return true;
			return getFileServer().exists(path);
		} catch (RemoteException e) {
			return false;
		}
	}
	
	/** 
	 * @see java.io.File#getAbsoluteFile()
	 */
	@Override
	public File getAbsoluteFile() {
		return this;
	}
	
	/** 
	 * @see java.io.File#getAbsolutePath()
	 */
	@Override
	public String getAbsolutePath() {
		return path;
	}
	
	/** 
	 * @see java.io.File#getCanonicalFile()
	 */
	@Override
	public File getCanonicalFile() {
		return new RemoteFile(path);
	}
	
	/** 
	 * @see java.io.File#getCanonicalPath()
	 */
	@Override
	public String getCanonicalPath() {
		return path;
	}
	
	/** 
	 * @see java.io.File#getName()
	 */
	@Override
	public String getName() {
		// The root has no last segment, so its name is "/" itself.
		if(isRoot()) {
			return ROOT;
		}
		// canonicalPath output always starts with "/", so the name is the text after the last "/".
		int i=path.lastIndexOf(SEPARATOR);
		if(i<0)
			return "";
		return path.substring(i+1);
	}
	
	/**
	 * @see java.io.File#getParent()
	 */
	@Override
	public String getParent() {
		File parent = getParentFile();
		if (null != parent) {
			return parent.getPath();
		}
		return null;
	}
	
	/**
	 * @see java.io.File#getParentFile()
	 */
	@Override
	public File getParentFile() {
		if(isRoot())
			return null;
		// Appending ".." lets canonicalPath resolve the parent: "/a/b" becomes "/a", and "/a"
		// becomes the root "/".
		return new RemoteFile(path+SEPARATOR+"..");
	}
	
	/**
	 * @see java.io.File#getPath()
	 */
	@Override
	public String getPath() {
		return path;
	}
	
	/**
	 * @see java.io.File#isAbsolute()
	 */
	@Override
	public boolean isAbsolute() {
		// True for every normalized path, since each one begins with "/".
		return 0 == path.indexOf(SEPARATOR);
	}
	
	/**
	 * @see java.io.File#isDirectory()
	 */
	@Override
	public boolean isDirectory() {
		try {
			if(isRoot())
				return true;
			return getFileServer().isDirectory(path);
		} catch (RemoteException e) {
			return false;
		}
	}
	
	/**
	 * @see java.io.File#isFile()
	 */
	@Override
	public boolean isFile() {
		try {
			if(isRoot())
				return false;
			return getFileServer().isFile(path);
		} catch (RemoteException e) {
			return false;
		}
	}
	
	/**
	 * @see java.io.File#isHidden()
	 */
	@Override
	public boolean isHidden() {
		try {
			if(isRoot())
				return false;
			return getFileServer().isHidden(path);
		} catch (RemoteException e) {
			return false;
		}
	}
	
	/**
	 * @see java.io.File#lastModified()
	 */
	@Override
	public long lastModified() {
		try {
			// Unlike the other queries, the root is sent to the server here as well.
			return getFileServer().lastModified(path);
		} catch (RemoteException e) {
			return 0l;
		}
	}
	
	/**
	 * @see java.io.File#length()
	 */
	@Override
	public long length() {
		try {
			if(isRoot())
				return 0;
			return getFileServer().length(path);
		} catch (RemoteException e) {
			return 0l;
		}
	}
	
	/**
	 * @see java.io.File#list()
	 */
	@Override
	public String[] list() {
		try {
			// The server's entries are used as full paths, which the listing methods turn into
			// RemoteFile objects.
			String[] list = getFileServer().list(path);
			return list;
		} catch (RemoteException e) {
			return new String[0];
		}
	}
	
	/**
	 * @see java.io.File#list(java.io.FilenameFilter)
	 */
	@Override
	public String[] list(FilenameFilter filter) {
		String[] paths = list();
		
		if (filter == null) {
			return paths;
		}
		
		List<String> a = new java.util.ArrayList<String>();
		
		for (int i = 0; i < paths.length; i++) {
			// The filter receives only the last segment of each entry, but the full path is kept.
			if (filter.accept(this, new RemoteFile(paths[i]).getName())) {
				a.add(paths[i]);
			}
		}
		
		String s[] = new String[a.size()];
		for(int i=0;i<s.length;i++)
			s[i]=a.get(i);
		return s;
	}
	
	/**
	 * @see java.io.File#listFiles()
	 */
	@Override
	public File[] listFiles() {
		String[] files = list();
		RemoteFile[] f = new RemoteFile[files.length];
		for (int i=0;i<files.length;i++)
			f[i]= new RemoteFile(files[i]);
		return f;
	}
	
	/**
	 * @see java.io.File#listFiles(java.io.FileFilter)
	 */
	@Override
	public File[] listFiles(FileFilter filter) {
		String[] files = list();
		java.util.List<String> a = new java.util.ArrayList<String>();
		
		for (int i = 0; i < files.length; i++) {
			// A null filter accepts every entry.
			if (filter == null || filter.accept(new RemoteFile(files[i]))) {
				a.add(files[i]);
			}
		}
		
		RemoteFile s[] = new RemoteFile[a.size()];
		for(int i=0;i<s.length;i++)
			s[i]= new RemoteFile(a.get(i));
		return s;
	}
	
	/**
	 * @see java.io.File#listFiles(java.io.FilenameFilter)
	 */
	@Override
	public File[] listFiles(FilenameFilter filter) {
		String[] files = list(filter);
		RemoteFile[] f = new RemoteFile[files.length];
		for (int i=0;i<files.length;i++)
			f[i]= new RemoteFile(files[i]);
		return f;
	}
	
	/** 
	 * @see java.io.File#mkdir()
	 */
	@Override
	public boolean mkdir() {
		try {
			if(isRoot())
				return false;
			return getFileServer().mkdir(path);
		} catch (RemoteException e) {
			return false;
		}
	}
	
	/** 
	 * @see java.io.File#mkdirs()
	 */
	@Override
	public boolean mkdirs() {
		try {
			if(isRoot())
				return false;
			return getFileServer().mkdirs(path);
		} catch (RemoteException e) {
			return false;
		}
	}
	
	/**
	 * @see java.io.File#renameTo(java.io.File)
	 */
	@Override
	public boolean renameTo(File dest) {
		try {
			if(isRoot())
				return false;
			return getFileServer().renameTo(path, dest.getAbsolutePath());
		} catch (RemoteException e) {
			return false;
		}
	}
	
	/**
	 * @see java.io.File#setLastModified(long)
	 */
	@Override
	public boolean setLastModified(long time) {
		try {
			if(isRoot())
				return false;
			return getFileServer().setLastModified(path, time);
		} catch (RemoteException e) {
			return false;
		}
	}
	
	/**
	 * Correct only because the path is normalized, so "/./" or "/a/.." also become "/".
	 */
	public boolean isRoot() {
		return path.equals("/");
	}
	
	/**
	 * The lock methods do nothing and always return false.
	 */
	public boolean isLockedByExclusive() {
		return false;
	}
	public boolean isLockedByShared() {
		return false;
	}
	public boolean lockByExclusive() {
		return false;
	}
	public boolean lockByShared() {
		return false;
	}

	//////////////////////////////////////////////////////////////////////////////////////	
	// Path normalization: resolves "." and ".." segments
	
	String canonicalPath(String path) {
        // "/a/./b/../c" gives the segments a, ., b, .., c; "." is skipped and ".." removes b,
        // which gives "/a/c". A relative "a/b" becomes "/a/b".
        StringTokenizer st = new StringTokenizer(path, SEPARATOR, false);

        List<String> a = new java.util.ArrayList<String>();
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("") || token.equals(".")) continue;
            // A ".." with nothing left to remove is dropped, so "/../x" gives "/x".
            if (token.equals("..")) {
                if (a.size() > 0) {
                    a.remove(a.size() - 1);
                    continue;
                }
            } else {
                a.add(token);
            }
        }

        // An empty string or a path that resolves to nothing becomes the root "/".
        if (a.size() == 0) {
            return SEPARATOR;
        } else {
            StringBuilder sb = new StringBuilder();

            if (a.size() == 1) {
                sb.append(SEPARATOR);
                sb.append(a.get(0));
            } else {
                for (int i = 0; i < a.size(); i++) {
                    sb.append(SEPARATOR);
                    sb.append(a.get(i));
                }
            }

            return sb.toString();
        }
    }
	
	@Override
	public int hashCode() {
		// Built from the same normalized path that equals compares, so equal files hash alike.
		return path.hashCode()^1234321;
	}
}
