/*
 * Holds one store catalogue entry and carries it between Android components as a Parcelable.
 * getStatus compares the entry's versionCode with the installed package and keeps the result in
 * installStatus. The list adapters, the detail screen and the click handlers then read
 * installStatus to choose labels and actions. writeToParcel and the private Parcel constructor
 * must write and read the same fields in the same order, and CREATOR is what rebuilds an App on
 * the receiving side.
 */
package com.mivavan.store.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivavan.common.utils.Intents;

import java.util.ArrayList;

public class App implements Parcelable {

    /**
     * Catalogue states held in status; the adapters single out only STATUS_NEW, to mark
     * not-installed entries as new.
     */
    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_NEW = 2;
    /**
     * Kinds held in type; AppDetailFragment compares them with == and offers to open only apps of
     * the first two kinds.
     */
    public static final int TYPE_MAIN_APP = 1;
    public static final int TYPE_SECONDARY_APP = 2;
    public static final int TYPE_PLUGIN = 4;
    public static final int TYPE_THEME = 8;
    /**
     * Values of installStatus, set by getStatus; they start at 101, so they never equal a status
     * value.
     */
    public static final int NOT_INSTALL = 101;
    public static final int UPDATED = 102;
    public static final int INSTALLED = 103;
    
    /**
     * Bundle key under which an App is passed as a Parcelable, read back by AppDetailFragment from
     * its arguments.
     */
    public static final String APP = "APP";
    public int id;
    public int type;
    public int status;
    public String pkg;
    public String name;
    public int versionCode;
    public String versionName;
    public double price;
    public String iconUrl;
    public String screenshotUrl;
    public int installCount;
    public double rating;
    public String desc;
    public long lastUpdate;

    /**
     * Stays 0 until getStatus runs or a parcel restores it, and 0 matches none of the install
     * constants.
     */
    public int installStatus;
    public ArrayList<App> related;
    

    public App() {
        this.related = new ArrayList<App>();
    }

   
    
    
    /**
     * Asks the package manager for the package named by pkg; a missing package throws and lands in
     * the catch as NOT_INSTALL. An installed version 5 against a catalogue versionCode of 7 gives
     * UPDATED, while 7 or higher gives INSTALLED. The result is stored in installStatus as well as
     * returned.
     */
    public int getStatus(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            
            if (info.versionCode < versionCode) {
                this.installStatus = App.UPDATED;
            } else {
                this.installStatus = App.INSTALLED;
            }
        } catch (Exception e) {
            this.installStatus = App.NOT_INSTALL;
        }

        return this.installStatus;
    }

    @Override
    public String toString() {
        return "App [id=" + this.id + ", type=" + this.type + ", name=" + this.name + ", pkg=" + this.pkg
                + ", version=" + this.versionCode + ", price=" + this.price + ", iconUrl=" + this.iconUrl
                + ", screenshotUrl=" + this.screenshotUrl + ", installCount=" + this.installCount + ", rating="
                + this.rating + ", desc=" + this.desc + ", related=" + this.related + "]";
    }



    public void launchMarket(Context context) {
        Intents.startMarketAppActivity(context, this.pkg);
        
    }


    /* for implements Parcelable */

    private App(Parcel src) {
        // Reads fields in exactly the order writeToParcel writes them; reordering or adding a
        // field means changing both methods together, or values shift into the wrong fields.
        this.id = src.readInt();
        this.type = src.readInt();
        this.status = src.readInt();
        this.name = src.readString();
        this.pkg = src.readString();
        this.versionCode = src.readInt();
        this.price = src.readDouble();
        this.iconUrl = src.readString();
        this.screenshotUrl  = src.readString();
        this.installCount = src.readInt();
        this.rating = src.readDouble();
        this.desc = src.readString();
        this.lastUpdate = src.readLong();
        this.installStatus = src.readInt();
    }

    
    /**
     * Nothing written here is a file descriptor, so no special content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeString(this.pkg);
        dest.writeInt(this.versionCode);
        dest.writeDouble(this.price);
        dest.writeString(this.iconUrl);
        dest.writeString(this.screenshotUrl);
        dest.writeInt(this.installCount);
        dest.writeDouble(this.rating);
        dest.writeString(this.desc);
        dest.writeLong(this.lastUpdate);
        dest.writeInt(this.installStatus);
    }

    
    /**
     * Used by the framework to rebuild App objects from a parcel, for example when
     * AppDetailFragment calls getParcelable on its arguments.
     */
    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {

        public App createFromParcel(Parcel in) {
            return new App(in);
        }

        
        public App[] newArray(int size) {
            return new App[size];
        }
    };

}
