/*
 * Packs four filters into one raw Predicate chosen by kind: non-null objects, or Path checks
 * delegated to AwsS3ApiManager and AwsS3UploadDataCollector.
 */
package vision2;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Predicate;

import jp.zennolor.teeth.doltz.network.webapi.s3.AwsS3ApiManager;
import jp.zennolor.teeth.doltz.network.webapi.s3.AwsS3UploadDataCollector;

public final class UploadFilter implements Predicate
{
	public static final UploadFilter
		NON_NULL = new UploadFilter(0),
		PATH_CHECK_ONE = new UploadFilter(1),
		PATH_CHECK_TWO = new UploadFilter(2),
		PATH_CHECK_THREE = new UploadFilter(3);

	public final int kind;

	/**
	 * Any kind other than 0, 1 or 2 uses shouldUpload. Kinds other than 0 cast to Path, so any
	 * other object throws ClassCastException.
	 */
	@Override public boolean test(final Object obj)
	{
		switch(kind)
		{
		case 0: return Objects.nonNull(obj);
		case 1: return AwsS3ApiManager.isNotHidden((Path)obj);
		case 2: return AwsS3UploadDataCollector.shouldCollect((Path)obj);
		default: return AwsS3UploadDataCollector.shouldUpload((Path)obj);
		}
	}

	public UploadFilter(final int kind)
	{
		this.kind = kind;
	}
}
