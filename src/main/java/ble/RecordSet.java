/*
 * Holds one parser object per payload type plus a PacketParser header, and chooses their concrete
 * classes from BleManager.connectionState. The constructor runs initParsers, so the choice follows
 * the model known at construction. Calling initParsers again swaps in new objects and drops
 * whatever the old ones had parsed. parseRecord only passes the buffer to the header parser, and
 * callers invoke the payload parsers.
 */
package ble;

import app.ble.BleManager;

public final class RecordSet {
    public PacketParser header;
    public PayloadOne payloadOne;
    public PayloadTwo payloadTwo;
    public PayloadThree payloadThree;
    public PayloadFour payloadFour;
    public PayloadFive payloadFive;
    public PayloadSix payloadSix;
    public PayloadSeven payloadSeven;
    public PayloadEight payloadEight;
    public PayloadNine payloadNine;
    public PackedBitsA packedBitsA;
    public PackedBitsB packedBitsB;
    public PayloadTen payloadTen;
    public PayloadEleven payloadEleven;

    // DT72 and DT73 frames carry a header, so they use the header-reading parsers
    public final void initParsers() {
        BleManager.DeviceModel model = BleManager.connectionState;
        boolean isDt72 = model == BleManager.DeviceModel.DT72;
        // Either flag being true selects the header-reading parsers; any other model, including a
        // null state, falls through to the plain ones below.
        boolean isDt73 = false;
        if (model == BleManager.DeviceModel.DT73) {
            isDt73 = true;
        }
        if (isDt72 || isDt73) {
            header = new PacketParser.PacketWrapper();
            payloadOne = new PayloadOne.PayloadOneWithHeader();
            payloadTwo = new PayloadTwo.PayloadTwoWithHeader();
            payloadThree = new PayloadThree.PayloadThreeWithHeader();
            payloadFour = new PayloadFour.PayloadFourWithHeader();
            payloadFive = new PayloadFive.PayloadFiveWithHeader();
            payloadSix = new PayloadSix.PayloadSixWithHeader();
            payloadSeven = new PayloadSeven.PayloadSevenWithHeader();
            payloadEight = new PayloadEight.PayloadEightWithHeader();
            payloadNine = new PayloadNine.PayloadNineWithHeader();
            packedBitsA = new PackedBitsA.PackedBitsAWithHeader();
            packedBitsB = new PackedBitsB.PackedBitsBWithHeader();
            payloadTen = new PayloadTen.PayloadTenWithHeader();
            // Only payloadEleven differs between the two models: DT72 gets the plain
            // PayloadEleven, which does not read the frame header.
            payloadEleven = isDt73 ? new PayloadEleven.PayloadElevenWithHeader() : new PayloadEleven();
            return;
        }
        header = new PacketParser();
        payloadOne = new PayloadOne();
        payloadTwo = new PayloadTwo();
        payloadThree = new PayloadThree();
        payloadFour = new PayloadFour();
        payloadFive = new PayloadFive();
        payloadSix = new PayloadSix();
        payloadSeven = new PayloadSeven();
        payloadEight = new PayloadEight();
        payloadNine = new PayloadNine();
        packedBitsA = new PackedBitsA();
        packedBitsB = new PackedBitsB();
        payloadTen = new PayloadTen();
        payloadEleven = new PayloadEleven();
    }

    public RecordSet() {
        initParsers();
    }

    public final PacketParser parseRecord(byte[] buffer) {
        header.parsePacket(buffer);
        // The same header instance is returned on each call until initParsers replaces it.
        return header;
    }
}
