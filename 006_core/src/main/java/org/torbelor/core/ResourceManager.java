package org.torbelor.core;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Das ResourceManager ermöglicht den Zugriff auf Dateien innerhalb gepackter
 * JAR-Archive. Ermöglicht das Laden von Bildressourcen.
 */
public class ResourceManager {


	/**
	 * Ressourcen-Module, um die Dateiendungen und den Pfad für das
	 * Suchen der Dateien zu bestimmen.
	 *
	 */
	public static interface ResourceModule {
		
		/**
		 * Pfad für die StandardResource innerhalb des JAR-Archivs
		 */
		public String getPath();
		
		/**
		 * 
		 * @return Dateiendung der StandardResource (z.B. "gif")
		 */
		public String getExtension();
		
		/**
		 * Typname ist z.B. "gif".
		 * 
		 * @return Typ der StandardResource bzw. das Ressourcen-Modul
		 */
		public String getTypeName();

	}

	/**
	 * Beschreibt die Standard-Ressourcen, welche beim Start bereits geladen werden.
	 *
	 */
	public static enum StandardResource {
		/**
		 * Keys of standardResources, each filled by the constructor.
		 */
		SHOP_BACKGROUND, 
		SHOP_LOGO, 
		FORMSHEET_BACKGROUND, 
		FORMSHEET_BUTTONBAR, 
		DEFAULT_FORMSHEET_BACKGROUND, 
		DEFAULT_FORMSHEET_LOGO,
		TABLE_HEADER_BACKGROUND, 
		STATUSBAR_BACKGROUND, 
		USERLIST_BACKGROUND, 
		USERLIST_BACKGROUND_HIGHLIGHT, 
		DBM_BACKGROUND, 
		DBM_BACKGROUND_HIGHLIGHT
	}

	/**
	 * Die geladenen Standardressourcen.
	 */

	protected Map<StandardResource, BufferedImage> standardResources = new HashMap<StandardResource, BufferedImage>();

	/**
	 * Ressourcen-Module, um das Laden der Ressourcen zu bestimmen.
	 */
	private HashMap<String, ResourceModule> moduls = new HashMap<String, ResourceModule>();
	
	/**
	 * RootPath für das Suchen der Dateien in Verbindung mit Modulpfaden.
	 */
	protected String resourceRootPath = "";
	
	/**
	 * Es existiert nur eine Instanz dieses Managers.
	 */
	private static ResourceManager instance=null;
	/**
	 * Cache für bereits geladene BufferedImages
	 */
	private Map<String, BufferedImage> imageCache = new HashMap<String, BufferedImage>();

	/**
	 * Dateiendung für GIF-Grafiken.
	 */
	public static final String RESOURCE_GIF = "gif";
	/**
	 * Dateiendung für PNG-Grafiken.
	 */
	public static final String RESOURCE_PNG = "png";
	

	/**
	 * Erzeugt eine Instanz des ResourceManager. Dieser Konstruktor sollte nicht direkt aufgerufen
	 * werden, da nur eine einzelne Instanz benötigt wird.
	 * Daher bitte auf getInstance() zurückgreifen.
	 */
	protected ResourceManager() {
		// Alle bekannten Ressourcen-Module laden
		addResourceModule(new ResourceModuleGIF());
		// Modules must be registered before the images below are loaded, because getFullPath
		// builds no path for an unregistered type.
		addResourceModule(new ResourceModulePNG());
		
		// StandardPath für die JAR Ressourcen
		resourceRootPath = "resource";

		// Standardressourcen automatisch laden beim Start
		setStandardResource(StandardResource.SHOP_BACKGROUND, getCachedImageRessource(RESOURCE_PNG, "background.windowbgr"));
		setStandardResource(StandardResource.SHOP_LOGO, getCachedImageRessource(RESOURCE_PNG, "background.sp-desktop"));
		setStandardResource(StandardResource.DEFAULT_FORMSHEET_BACKGROUND, getCachedImageRessource(RESOURCE_PNG, "background.windowbgr"));
		setStandardResource(StandardResource.DEFAULT_FORMSHEET_LOGO, getCachedImageRessource(RESOURCE_PNG, "background.logobright"));
		setStandardResource(StandardResource.FORMSHEET_BACKGROUND, getCachedImageRessource(RESOURCE_PNG, "background.spbgr"));
		setStandardResource(StandardResource.FORMSHEET_BUTTONBAR, getCachedImageRessource(RESOURCE_PNG, "background.windowbgr"));
		setStandardResource(StandardResource.TABLE_HEADER_BACKGROUND, getCachedImageRessource(RESOURCE_PNG, "background.windowbgr"));
		setStandardResource(StandardResource.STATUSBAR_BACKGROUND, getCachedImageRessource(RESOURCE_PNG, "background.spbgr"));
		setStandardResource(StandardResource.USERLIST_BACKGROUND, getCachedImageRessource(RESOURCE_PNG, "background.hlbgr"));
		setStandardResource(StandardResource.USERLIST_BACKGROUND_HIGHLIGHT, getCachedImageRessource(RESOURCE_PNG, "background.spbgr"));
		setStandardResource(StandardResource.DBM_BACKGROUND, getCachedImageRessource(RESOURCE_PNG, "background.hlbgr"));
		setStandardResource(StandardResource.DBM_BACKGROUND_HIGHLIGHT, getCachedImageRessource(RESOURCE_PNG, "background.windowbgr"));
	}

	
	
	/*
	 * Implementierungen fuer Singleton ResourceManager
	 */
	
	/**
	 * Liefert eine vorhandene oder neu erzeugte Instanz des ResourceManager.
	 *
	 * @return ResourceManager
	 */
	static public ResourceManager getInstance() {
		// Created on first call, and that call also loads every standard image.
		if(instance==null)
			instance=new ResourceManager();

		return instance;
	}



	
	/*
	 * Eigene Implementierungen
	 */
	
	/**
	 * Registriert ein Ressourcen-Modul unter seinem Typnamen (z.B. "gif" für GIF-Dateien).
	 * 
	 * @param rm Ressourcen-Modul
	 */
	public void addResourceModule(ResourceModule rm) {
		// Keyed by type name; a module with the same name replaces the one registered before it.
		moduls.put(rm.getTypeName(),rm);
	}

	
	/**
	 * Entfernt das unter dem Typnamen registrierte Ressourcen-Modul.
	 * 
	 * @param rm Ressourcen-Modul
	 */	
	public void removeResourceModule(ResourceModule rm) {
		// Removes whatever is registered under that type name, even if it is a different module
		// object.
		moduls.remove(rm.getTypeName());
	}
	
	
	/**
	 * Sucht die Ressource innerhalb von JAR-Archiven.
	 *
	 * @param type Typ der Ressource (nach Dateiendung: gif, png, ...)
	 * @param path Pfad für die Ressourcen
	 * @return URL
	 */
	public URL getResource(String type, String path) {
		// Resolved through the class loader, so the path is relative to the classpath root. A
		// resource that cannot be found yields null.
		return getClass().getClassLoader().getResource(getFullPath(type, path));
	}

	/**
	 * Setzt eine neue Standardressource.
	 * 
	 * @param stdres Metaname für die Standard Ressource
	 * @param bi Das BufferedImage zu bestimmten MetaName
	 * 
	 * @see getStandardResource
	 * @see StandardResource
	 */
	public void setStandardResource(StandardResource stdres, BufferedImage bi) {
		standardResources.put(stdres, bi);
	}

	/**
	 * Ruft eine bestimmte Standardressource ab.
	 * 
	 * @param stdres Metaname der Standard Ressource
	 * @return Das BufferedImage zu bestimmter Name des StandardResource.
	 * 
	 * @see StandardResource
	 */
	public BufferedImage getStandardResource(StandardResource stdres) {
		return standardResources.get(stdres);
	}

	/**
	 * Erzeugt ein BufferedImage aus einer uebergebenen Byte-Folge (des Bildes).
	 * 
	 * @param data Bytes des Bildes
	 * @return BufferedImage mit den Daten aus den Bytes
	 */
	public static BufferedImage createImageFromByteArray(byte[] data) {
		if (data==null) return null;
		return optimizeImage(new ImageIcon(data).getImage(), false);
	}




	/**
	 * Ladet Bilder wie einen kompletten Bytestream. Nutzt <code>ImageIO</code>.
	 * 
	 * @param uri File-URI wo das Bild liegt
	 * @return Byte-Array
	 * 
	 * @see #loadImageAsByteArray(URI, int)
	 */
	public static byte[] loadImageAsByteArray(URI uri) {
		return loadImageAsByteArray(uri, 0);
	}

	/**
	 * Ladet Bilder wie einen kompletten Bytestream. Nutzt <code>ImageIO</code>.
	 * 
	 * @param uri File-URI wo das Bild liegt
	 * @param maxdim maximale Dimension (quadratisches Bild)
	 * @return Byte-Array
	 * 
	 * @see #loadImageAsByteArray(URI)
	 */
	public static byte[] loadImageAsByteArray(URI uri, int maxdim) {
		BufferedImage img = null;

		try {
			img = ImageIO.read(uri.toURL());
		} catch (MalformedURLException e1) {
			// URL Error 
			return null;
		} catch (IOException e1) {
			// URL IO Error
			return null;
		}
		// ImageIO.read gives null for a format it cannot read.
		if (img==null) return null;

		img = optimizeImage(img, true);
		// Neue Dimension bestimmen
		BufferedImage scaimg = null;
		// A maxdim below 1 means no scaling, so the image is only re-encoded.
		if (maxdim<1) {
			// falls falsche max Dim uebergeben wurde
			scaimg = img;
		} else {
			int w = img.getWidth();
			int h = img.getHeight();
			// Scales by the longer side and keeps the aspect ratio, e.g. 800x600 with maxdim 200
			// gives a factor of 0.25 and a size of 200x150. Images already within bounds still
			// pass through getScaledInstance at their own size.
			if (w>maxdim || h>maxdim) {
				float ar = 1.0f;
				if (w > h) {
					ar = maxdim / (float) w;
				} else {
					ar = maxdim / (float) h;
				}
				w = (int) (w * ar);
				h = (int) (h * ar);
			}
			scaimg = optimizeImage(img.getScaledInstance(w,h,Image.SCALE_SMOOTH), false);
		}
		// jetzt die Bytes in ein Array uebergeben
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Always encoded as PNG, whatever format was read.
			ImageIO.write(scaimg, "png", bos);
		} catch (IOException e) {
			return null;
		}
		return bos.toByteArray(); 
	}


	/**
	 * Optimiere ein bestimmtes Bild. Sie diese Methode auch als Verbesserungs-Hook.
	 * 
	 * @param img Das Bild
	 * @param forceOpaque true = zwingt das neue Bild opaque zu sein
	 * @return optimiertes BufferedImage
	 */
	public static BufferedImage optimizeImage(Image img, boolean forceOpaque) {
		try {
			GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			GraphicsConfiguration gc = gd.getDefaultConfiguration();

			boolean istransparent = true;
			// An Image that is not a BufferedImage always gets a translucent target, because its
			// alpha is not checked.
			if (img instanceof BufferedImage) {
				istransparent = (forceOpaque) ? false : ((BufferedImage)img).getColorModel().hasAlpha();
			}
			// A target in the screen's default configuration lets later drawing skip format
			// conversion.
			BufferedImage img2 = gc.createCompatibleImage(img.getWidth(null), img.getHeight(null), istransparent ? Transparency.TRANSLUCENT : Transparency.OPAQUE);
			Graphics2D g = img2.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			return img2;
		} catch (HeadlessException he) {
			/* there was no possibility to optimize here */
			BufferedImage buffy = new BufferedImage(img.getWidth(null),img.getHeight(null),BufferedImage.TYPE_INT_RGB);
			buffy.createGraphics().drawImage(img, null, null);
			return buffy;
		}
	}

	/**
	 * Ladet eine Ressource und hinterlegt diese im Cache. Ist eine Ressource schon
	 * geladen worden, so wird diese sofort zurückgegeben.
	 * 
	 * @param type Typ der Ressource (nach Dateiendung: gif, png, ...)
	 * @param path Pfad für die Ressourcen
	 *  
	 * @return BufferedImage
	 * 
	 * @see getCachedImageRessource
	 */
	public BufferedImage getCachedImageRessource(String type, String path) {
		return getCachedImageRessource(getResource(type,path));
	}

	/**
	 * Ladet eine Ressource und hinterlegt diese im Cache. Ist eine Ressource schon
	 * geladen worden, so wird diese sofort zurückgegeben.
	 * 
	 * @param url Pfad für die Ressourcen
	 * 
	 * @return BufferedImage aus der Ressourcen-URL
	 * 
	 * @see getCachedImageRessource
	 */
	public BufferedImage getCachedImageRessource(URL url) {
		if(url==null)
			return null;
		// Cached by URL string, so the same file reached through two different URLs is loaded
		// twice. A read that fails with IOException or meets a format it cannot read is not cached
		// and is retried on the next call, which returns null meanwhile.
		String cacheKey = url.toString();
		if(!imageCache.containsKey(cacheKey)) {
			try {
				BufferedImage img = ImageIO.read(url);
				if(img!=null)
					imageCache.put(cacheKey, optimizeImage(img,false));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return imageCache.get(cacheKey);
	}

	/**
	 * Vervollständigt den Pfad für eine Ressource.
	 * 
	 * @param type Typ der Ressource (nach Dateiendung: gif, png, ...)
	 * @param path Pfad für die Ressourcen
	 *  
	 * @return Absoluter Pfad für das Ressourcen
	 */

	public String getFullPath(String type, String path) {
		ResourceModule rm = moduls.get(type);
		if(rm!=null) {
			// Basis: "resource"
			String p = resourceRootPath + "/" + rm.getPath();
			// Dots become directory separators and the last token becomes the file name. Empty
			// tokens are skipped, so "a..b" resolves like "a.b".
			StringTokenizer st = new StringTokenizer(path, ".");
			while(st.hasMoreTokens())
				p += "/" + st.nextToken();
			p += "." + rm.getExtension();
			return p;
		}
		// An unregistered type yields an empty path.
		return "";
	}


	/*
	 * Implementierung der Standard-Ressourcen-Module
	 */

	/**
	 * Ressourcen-Modul für das Laden von GIF-Daten innerhalb der jar-Archive.
	 *
	 */
	private static final class ResourceModuleGIF implements ResourceModule {


		/**
		 * Pfad zu den GIF-Ressourcen
		 */
		public String getPath() {
			return "gif";
		}

		/**
		 * GIF-Dateiendung
		 */
		public String getExtension() {
			return "gif";
		}

		/**
		 * GIF als Standard-Modul-Name
		 */
		public String getTypeName() {
			return "gif";
		}

	}
	
	
	/**
	 * Ressourcen-Modul für das Laden von PNG-Daten innerhalb der jar-Archive.
	 *
	 */
	private static final class ResourceModulePNG implements ResourceModule {


		/**
		 * Pfad zu den PNG-Ressourcen
		 */
		public String getPath() {
			return "png";
		}

		/**
		 * PNG-Dateiendung
		 */
		public String getExtension() {
			return "png";
		}

		/**
		 * PNG als Standard-Modul-Name
		 */
		public String getTypeName() {
			return "png";
		}

	}

}
