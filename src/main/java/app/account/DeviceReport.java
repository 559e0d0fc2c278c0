package app.account;

import android.util.JsonWriter;

import common.JsonWritable;
import device.DeviceChecker;
import lombok.SneakyThrows;
import util.DeviceInfo;
import util.JsonUtils;

/**
 * deviceId and chipType are filled only on MTK devices and stay null elsewhere.
 */
public class DeviceReport implements JsonWritable {
    private final String deviceId;
    public final String productId;
    public final int num;
    private final String chipType;
    private final String phoneModel;

    DeviceReport(String productId, int number) {
        super();
        this.phoneModel = DeviceInfo.getModel();
        String deviceId = null;
        this.productId = productId;
        this.num = number;
        boolean isMTK = DeviceChecker.isMtk();
        if (isMTK) {
            deviceId = DeviceChecker.getDeviceId();
        }
        this.deviceId = deviceId;
        String chipType = null;
        if (isMTK) {
            chipType = "MTK";
        }
        this.chipType = chipType;
    }

    @Override
    @SneakyThrows
    public void writeTo(JsonWriter writer) {
        writer.beginObject();
        JsonUtils.writeField(writer, "productId", this.productId);
        // Widened to long to match JsonWriter.value.
        writer.name("num").value(((long)this.num));
        JsonUtils.writeField(writer, "deviceId", this.deviceId);
        JsonUtils.writeField(writer, "chipType", this.chipType);
        JsonUtils.writeField(writer, "phoneModel", this.phoneModel);
        writer.endObject();
    }
}
