/*
 * Holds descriptive data about a device (vendor, model, OS and SDK versions, push type and token,
 * radio interfaces, OS type and a security category) plus a forced flag. The nine descriptive
 * fields start null and are filled by the nine-argument constructor or by setters. hasData,
 * equals, hashCode and diff look only at those nine fields. forced appears only in toString's
 * final segment.
 */
package device;

import com.telmerex.mobile.sdk.status.HeaderIcons;
import com.telmerex.mobile.sdk.types.BluenetProtocol;
import com.telmerex.mobile.sdk.types.OsType;

import app.telmerex.model.RfInterfaces;

public class DeviceInfo2 {

  private String vendor = null;
  private String model = null;
  private String osVersion = null;
  private String sdkVersion = null;
  private BluenetProtocol pushType = null;
  private String pushToken = null;
  private RfInterfaces interfaces = null;
  private OsType osType = null;
  private HeaderIcons securityCategory;
  private boolean forced = false;

  /**
   * Stores each argument as given, with no null checks, so any field may stay null. rfInterfaces
   * and iconData go into interfaces and securityCategory, and forced is reset to false whatever
   * the caller intends.
   */
  public DeviceInfo2(
      String vendor,
      String model,
      String osVersion,
      String sdkVersion,
      BluenetProtocol pushType,
      String pushToken,
      RfInterfaces rfInterfaces,
      OsType osType,
      HeaderIcons iconData
  ) {
    this.vendor = vendor;
    this.model = model;
    this.osVersion = osVersion;
    this.sdkVersion = sdkVersion;
    this.pushType = pushType;
    this.pushToken = pushToken;
    this.interfaces = rfInterfaces;
    this.osType = osType;
    this.securityCategory = iconData;
    this.forced = false;
  }

  public void setForced(boolean forced) {
    this.forced = forced;
  }
  public boolean isForced() {
    return forced;
  }

  /**
   * Leaves all nine reference fields null and forced false, so hasData reports false until a
   * setter supplies a value.
   */
  public DeviceInfo2() {
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  public String getVendor() {
    return vendor;
  }

  public void setModel(String model) {
    this.model = model;
  }

  public String getModel() {
    return model;
  }

  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public void setSdkVersion(String sdkVersion) {
    this.sdkVersion = sdkVersion;
  }

  public String getSdkVersion() {
    return sdkVersion;
  }

  public void setPushType(BluenetProtocol pushType) {
    this.pushType = pushType;
  }

  public BluenetProtocol getPushType() {
    return pushType;
  }

  public void setPushToken(String pushToken) {
    this.pushToken = pushToken;
  }

  public String getPushToken() {
    return pushToken;
  }

  public void setInterfaces(RfInterfaces interfaces) {
    this.interfaces = interfaces;
  }

  public RfInterfaces getInterfaces() {
    return interfaces;
  }

  public void setOsType(OsType osType) {
    this.osType = osType;
  }

  public OsType getOsType() {
    return osType;
  }


  @Override
  public String toString() {
    if(hasData()) {
      String out = "SDK Device Info with data:";
      if (vendor != null) {
        out += " -> Phone Vendor: " + this.vendor;
      }
      if (model != null) {
        out += " -> Phone Model: " + this.model;
      }
      if (osVersion != null) {
        out += " -> Phone OS Version: " + this.osVersion;
      }
      if (sdkVersion != null) {
        out += " -> SDK Version: " + this.sdkVersion;
      }
      if (pushType != null) {
        out += " -> Push Type: " + this.pushType;
      }
      if (pushToken != null) {
        out += " -> Push Token: " + this.pushToken;
      }
      if (interfaces != null) {
        out += " -> Interfaces: " + interfaces.toString();
      }
      if (osType != null) {
        out += " -> Phone OS Type: " + osType.toString();
      }
      if (securityCategory != null) {
        out += " -> Security Category " + securityCategory.toString();
      }
      out += " -> forced: " + forced;
      return out;
    }
    else {
      // Reached whenever hasData is false, so an instance with only forced set to true still
      // prints this text.
      return "SDK Device Info without data";
    }
  }

  /**
   * Seeds the result from sdkVersion and then sets it true for each other non-null field. It is
   * therefore true exactly when at least one of the nine fields is non-null, and forced never
   * counts.
   */
  public boolean hasData() {
    boolean hasData = sdkVersion != null;
    if (vendor != null) {
      hasData = true;
    }
    if (model != null) {
      hasData = true;
    }
    if (osVersion != null) {
      hasData = true;
    }
    if (pushType != null) {
      hasData = true;
    }
    if (pushToken != null) {
      hasData = true;
    }
    if (interfaces != null) {
      hasData = true;
    }
    if (osType != null) {
      hasData = true;
    }
    if (securityCategory != null) {
      hasData = true;
    }
    return hasData;
  }

  /**
   * Returns a fresh instance that holds newInfo's value only for fields that differ, leaving equal
   * fields null. Example: same vendor, model changed from A to B gives a result with only model B
   * and hasData true. A field that changed to null is null in the result too, so it can't be told
   * apart from an unchanged one, and forced is never copied. Every getter result on oldInfo is
   * dereferenced, so all of oldInfo's nine fields must be non-null.
   */
  public static DeviceInfo2 diff(DeviceInfo2 oldInfo, DeviceInfo2 newInfo) {
    DeviceInfo2 difference = new DeviceInfo2();

    if(!oldInfo.getVendor().equals(newInfo.getVendor())) {
      difference.vendor = newInfo.getVendor();
    }
    if(!oldInfo.getModel().equals(newInfo.getModel())) {
      difference.model = newInfo.getModel();
    }
    if(!oldInfo.getOsVersion().equals(newInfo.getOsVersion())) {
      difference.osVersion = newInfo.getOsVersion();
    }
    if(!oldInfo.getSdkVersion().equals(newInfo.getSdkVersion())) {
      difference.sdkVersion = newInfo.getSdkVersion();
    }
    if(!oldInfo.getPushType().equals(newInfo.getPushType())) {
      difference.pushType = newInfo.getPushType();
    }
    if(!oldInfo.getPushToken().equals(newInfo.getPushToken())) {
      difference.pushToken = newInfo.getPushToken();
    }
    if(!oldInfo.getInterfaces().equals(newInfo.getInterfaces())) {
      difference.interfaces = newInfo.getInterfaces();
    }
    if(!oldInfo.getOsType().equals(newInfo.getOsType())) {
      difference.osType = newInfo.getOsType();
    }
    if(!oldInfo.getSecurityCategory().equals(newInfo.getSecurityCategory())) {
      difference.securityCategory = newInfo.getSecurityCategory();
    }
    return difference;
  }

  public void setSecurityCategory(HeaderIcons securityCategory) {
    this.securityCategory = securityCategory;
  }

  public HeaderIcons getSecurityCategory() {
    return securityCategory;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DeviceInfo2 that = (DeviceInfo2) o;

    if (vendor != null ? !vendor.equals(that.vendor) : that.vendor != null) return false;
    if (model != null ? !model.equals(that.model) : that.model != null) return false;
    if (osVersion != null ? !osVersion.equals(that.osVersion) : that.osVersion != null) return false;
    if (interfaces != null ? !interfaces.equals(that.interfaces) : that.interfaces != null) return false;
    if (pushType != null ? !pushType.equals(that.pushType) : that.pushType != null) return false;
    if (pushToken != null ? !pushToken.equals(that.pushToken) : that.pushToken != null) return false;
    if (osType != null ? !osType.equals(that.osType) : that.osType != null) return false;
    if (securityCategory != null ? !securityCategory.equals(that.securityCategory) : that.securityCategory != null) return false;
    return sdkVersion != null ? sdkVersion.equals(that.sdkVersion) : that.sdkVersion == null;
  }

  @Override
  public int hashCode() {
    // Starts from 527, which is 17 times 31, then folds in each field as result times 31 plus its
    // hash, using 0 for null, with int overflow wrapping. With every field null the result is 527
    // multiplied by 31 eight times.
    int result = 527 + (vendor != null ? vendor.hashCode() : 0);
    result = 31 * result + (model != null ? model.hashCode() : 0);
    result = 31 * result + (osVersion != null ? osVersion.hashCode() : 0);
    result = 31 * result + (sdkVersion != null ? sdkVersion.hashCode() : 0);
    result = 31 * result + (pushType != null ? pushType.hashCode() : 0);
    result = 31 * result + (pushToken != null ? pushToken.hashCode() : 0);
    result = 31 * result + (interfaces != null ? interfaces.hashCode() : 0);
    result = 31 * result + (osType != null ? osType.hashCode() : 0);
    result = 31 * result + (securityCategory != null ? securityCategory.hashCode() : 0);
    return result;
  }
}
