/*
 * Hands out ImageResizer loaders built by ImageLoader through one lazily created instance. The two
 * thumbnail methods differ in setup: one sets the empty photo placeholder, and the other only sets
 * fade-in and leaves the placeholder as ImageLoader configured it. The browser loader passes path
 * and maxRadian on and uses the caller's placeholder id. Each getter is synchronized on the
 * instance.
 */
package com.galrevik.filemanager.imageloader;

import android.support.v4.app.FragmentActivity;

import com.galrevik.filemanager.dark.R;

/**
 * 描述：图片加载工厂
 */
public class ImageLoaderFactory {

	public static final String PICTURE_THUMBS = "pic_thumbs";

	private static ImageLoaderFactory instance;

	public static ImageLoaderFactory getInstance(){
		if(instance == null){
			instance = new ImageLoaderFactory();
		}
		return instance;
	}
	public synchronized ImageResizer getPictureThumbsLoader(FragmentActivity content,String cacheDir){
		ImageResizer picLoader = ImageLoader.getPictureThumbsLoader(content, cacheDir);
		picLoader.setLoadingImage(R.drawable.empty_photo);
		return  picLoader;
	}
	public synchronized ImageResizer getPictureThumbsLoader(FragmentActivity content,String cacheDir,boolean fadeIn){
		ImageResizer picLoader = ImageLoader.getPictureThumbsLoader(content, cacheDir);
		picLoader.setImageFadeIn(fadeIn);
		return  picLoader;
	}
	public synchronized ImageResizer getPictureImageBrowserLoader(FragmentActivity content,String path,int loadingImageId,float maxRadian){
		ImageResizer picLoader = ImageLoader.getPictureImageBrowserLoader(content, path,maxRadian);
		picLoader.setLoadingImage(loadingImageId);
		return  picLoader;
	}

}
