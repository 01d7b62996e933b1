package encoderconfig;

import encoding.Encoder;

/**
 * A builder that takes the object encoder to use for each type.
 */
public interface ObjectEncoderBuilder {

    ObjectEncoderBuilder registerEncoder(Class<?> type, Encoder<?> encoder);
}
