/*
 * Gathers a device description when constructed and writes it as one JSON object, in the field
 * order shown in writeTo. The device id and chip type are filled only on MTK devices; elsewhere
 * they stay null and are passed to JsonUtils.writeField as null.
 */
package app.account;

import android.util.JsonWriter;

import common.JsonWritable;
import device.DeviceChecker;
import lombok.SneakyThrows;
import util.DeviceInfo;
import util.JsonUtils;

public class DeviceReport implements JsonWritable {
    private final String deviceId;
    public final String productId;
    public final int num;
    private final String chipType;
    private final String phoneModel;

    DeviceReport(String productId, int number) {
        this.phoneModel = DeviceInfo.getModel();
        this.productId = productId;
        this.num = number;
        boolean isMTK = DeviceChecker.isMtk();
        this.deviceId = isMTK ? DeviceChecker.getDeviceId() : null;
        this.chipType = isMTK ? "MTK" : null;
    }

    @Override
    @SneakyThrows
    public void writeTo(JsonWriter writer) {
        writer.beginObject();
        JsonUtils.writeField(writer, "productId", this.productId);
        writer.name("num").value(this.num);
        JsonUtils.writeField(writer, "deviceId", this.deviceId);
        JsonUtils.writeField(writer, "chipType", this.chipType);
        JsonUtils.writeField(writer, "phoneModel", this.phoneModel);
        writer.endObject();
    }
}
