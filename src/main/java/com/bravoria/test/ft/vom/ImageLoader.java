package com.bravoria.test.ft.vom;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.imageio.ImageIO;

public class ImageLoader
{
	/* Max number of objects cahced at a given point of time */
	private static final int cacheSize = 10;	
	private static final float loadFactor = 0.75F;
	/**
	 * With cacheSize 10 and loadFactor 0.75 this is ceil(13.33 + 1) = 15; the table's resize
	 * threshold is then 15 * 0.75 = 11, so ten entries never trigger a rehash.
	 */
	private static final int size = (int) Math.ceil((cacheSize / loadFactor) + 1.0D);
	
	/* Identifies the objects in the cache based on its file path */
	private static Hashtable imageCache = new Hashtable(size);
	
	/* Paths of the cached images, most recently used first */
	private static LinkedList datastoreCache = new LinkedList();
	
	/**
	 * Loads the image from a File based on path.
	 * @param fileName - full path of the object
	 * @return - BufferedImage
	 * @throws Exception 
	 */
	private static BufferedImage loadImage(String fileName) throws Exception
	{   
		if( fileName == null )
			throw new ImageFileLoadException("Image file is null");
		
	    File imageFile = new File(fileName);
		if( !imageFile.exists() )
			throw new ImageFileLoadException("Image file dosen;t exist");
		 
		BufferedImage imgContent = null;
		try{
		  imgContent  = ImageIO.read(imageFile);
		}
		catch(Exception readException)
		{
			throw new ImageFileLoadException(readException.getMessage());
		}
		
		if(imgContent == null )
			throw new ImageFileLoadException("Image file cannot be read");
		
	    return  imgContent ; 
	}
	
	/**
	 * Returns the requested image from file system. 
	 * while loading, it stores removes the least recently used entity 
	 * if the cahce size matches the max limit
	 * 
	 * @param imgPath - Full path of the Image
	 * @return - BufferedImage
	 */
	public static BufferedImage getImage(String imgPath)
	{
		if( imgPath != null ){
			
			Object value = imageCache.get(imgPath);
			if( value != null && value instanceof BufferedImage){
				/* Move entries which are beyond the last few to front */
				if( datastoreCache.indexOf(imgPath) > 5){	
				   datastoreCache.remove(imgPath);
				   datastoreCache.addFirst(imgPath);
				}
				return (BufferedImage) value;
			}
			else
			{
	            BufferedImage bufImage = null;
	          
	            try{
				  // Any load failure is swallowed. A null path, missing file or unreadable image
				  // returns null and caches nothing.
				  bufImage = loadImage(imgPath);
	            }
	            catch(Exception e)
	            {
	            }
	            
				if( bufImage != null){		
					/* remove the last item if reach cache size */
					if(datastoreCache.size() >= cacheSize){  
						Object last = datastoreCache.getLast();
						imageCache.remove(last);
						datastoreCache.remove(last);
					}
					
					datastoreCache.addFirst(imgPath); 
					imageCache.put(imgPath, bufImage);  /* add the object to cache */
					return bufImage;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the live table, so callers see entries as they are added and evicted.
	 */
	public static Hashtable getImageCahce()
	{
		return imageCache;
	}
	
	/**
	 * Reloads the image bypassing the cache 
	 * @param imgPath - full path of the image 
	 * @return BufferedImage
	 * @throws Exception 
	 */
	public static BufferedImage refreshImage(String imgPath) throws Exception
	{
		// The reloaded image is not put back in the cache; the next getImage call loads the file
		// again.
		if(datastoreCache != null) datastoreCache.remove(imgPath);
		if(imageCache != null) imageCache.remove(imgPath);
		return loadImage(imgPath);
	}
	
	/**
	 * Loads every file in one directory and prints the cached keys after each, which shows
	 * eviction once more than ten images have loaded. A directory that cannot be listed loads nothing.
	 */
	public static void main(String args[])
	{
		File dir = new File("C:/Users/SampleUser/Pictures");
		File[] files = dir.listFiles();
		for(int i=0; files != null && i<files.length; i++)
		{	
			ImageLoader.getImage(files[i].getPath());
			displayContents(files[i].getPath());
		}
	}
	
	private static void displayContents(String filePath)
	{
		System.out.println(filePath + " ==== " + getImageCahce().size() + " ====");
		Enumeration keyEnum = getImageCahce().keys();
		while(keyEnum.hasMoreElements())
		{
			System.out.println(keyEnum.nextElement());
		}
	}
 }
